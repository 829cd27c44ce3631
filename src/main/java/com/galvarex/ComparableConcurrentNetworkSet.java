/*
 * Keeps a set of Network objects behind a single-permit semaphore, so connectivity callbacks
 * arriving on other threads can add, remove, test and count entries one at a time. Each method
 * acquires the permit, touches the HashSet, then releases the permit in finally, but only if
 * acquire succeeded.
 */
package com.galvarex;

import android.net.Network;

import java.util.HashSet;
import java.util.concurrent.Semaphore;

/**
 * A basic concurrent wrapper around HashSet that accepts network objects.
 */
public class ComparableConcurrentNetworkSet
{
	private HashSet<Network> m_networks = new HashSet<>();
	/**
	 * One permit makes this a mutual-exclusion lock; the locked flag in each method ensures the
	 * permit is released only after acquire returned.
	 */
	private Semaphore m_lock = new Semaphore(1);
	
	public boolean Add(Network network)
	{
		boolean result = false;
		boolean locked = false;
		
		try
		{
			m_lock.acquire();
			locked = true;
			// If acquire is interrupted, result keeps its default, so Add, Contains and Remove
			// return false and Size returns 0.
			result = m_networks.add(network);
		}
		catch (InterruptedException e)
		{
			
		}
		finally
		{
			if (locked)
			{
				m_lock.release();
			}
		}
		
		return result;
	}
	
	public boolean Contains(Network network)
	{
		boolean result = false;
		boolean locked = false;
		
		try
		{
			m_lock.acquire();
			locked = true;
			result = m_networks.contains(network);
		}
		catch (InterruptedException e)
		{
		
		}
		finally
		{
			if (locked)
			{
				m_lock.release();
			}
		}
		
		return result;
	}
	
	public boolean Remove(Network network)
	{
		boolean result = false;
		boolean locked = false;
		
		try
		{
			m_lock.acquire();
			locked = true;
			result = m_networks.remove(network);
		}
		catch (InterruptedException e)
		{
		
		}
		finally
		{
			if (locked)
			{
				m_lock.release();
			}
		}
		
		return result;
	}
	
	public int Size()
	{
		int result = 0;
		boolean locked = false;
		
		try
		{
			m_lock.acquire();
			locked = true;
			result = m_networks.size();
		}
		catch (InterruptedException e)
		{
		
		}
		finally
		{
			if (locked)
			{
				m_lock.release();
			}
		}
		
		return result;
	}
}
