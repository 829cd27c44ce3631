/*
 * Counts usable networks from connectivity callbacks: onAvailable and onLost update a concurrent
 * set and then call the subclass's Check, which can read IsConnected. IsConnected is true while at
 * least one network remains in the set.
 */
package com.galvarex;

import android.net.ConnectivityManager;
import android.net.Network;

public abstract class NetworkConnectivityListener extends ConnectivityManager.NetworkCallback implements NetworkReceiver
{
    private ComparableConcurrentNetworkSet m_availableNetworks;

    public abstract void Check();

    @Override
    public boolean IsConnected()
    {
        return m_availableNetworks.Size() > 0;
    }

    @Override
    public void Shutdown()
    {

    }
	
	public NetworkConnectivityListener()
	{
		m_availableNetworks = new ComparableConcurrentNetworkSet();
	}
	
    @Override
    public void onAvailable(Network network)
    {
        super.onAvailable(network);

        m_availableNetworks.Add(network);

        Check();
    }

    @Override
    public void onLost(Network network)
    {
        super.onLost(network);

        // Removing before Check means that losing the last network already makes IsConnected false
        // when Check runs.
        m_availableNetworks.Remove(network);

        Check();
    }
}
