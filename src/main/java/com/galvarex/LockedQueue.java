package com.galvarex;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;

/**
 * FIFO queue guarded by a single-permit semaphore, so producers and consumers on different threads
 * can share the LinkedList.
 */
public class LockedQueue<T>
{
	private Semaphore m_semaphore;
	private Queue<T> m_queue;
	
	public LockedQueue()
	{
		m_semaphore = new Semaphore(1);
		m_queue = new LinkedList<>();
	}
	/**
	 * Gets the next item from the lock queue.
	 * @return The next item from the queue
	 */
	public T Get()
	{
		// Stays null when the queue is empty or the wait is interrupted. LinkedList accepts null
		// items, so a null result does not by itself mean the queue was empty.
		T item = null;
		boolean locked = false;
		
		try
		{
			m_semaphore.acquire();
			locked = true;
			
			if (!m_queue.isEmpty())
			{
				item = m_queue.poll();
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (locked)
			{
				m_semaphore.release();
			}
		}
		
		return item;
	}
	
	/**
	 * Adds an item to the locked queue.
	 * @param item Item to be added.
	 */
	public void Put(T item)
	{
		boolean locked = false;
		
		try
		{
			m_semaphore.acquire();
			locked = true;
			// If acquire is interrupted, the item is dropped and only a stack trace is printed.
			m_queue.offer(item);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (locked)
			{
				m_semaphore.release();
			}
		}
	}
}
