/*
 * Reports internet connectivity changes to a Unity callback. The constructor builds an anonymous
 * NetworkConnectivityListener whose Check forwards IsConnected to OnStatusChanged, and prepares a
 * request for networks with internet capability. SetListener stores the callback and registers the
 * listener with the connectivity manager, so no status arrives before it is called. Shutdown
 * unregisters and drops the listener, after which IsConnected returns false.
 */
package com.galvarex;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NetworkStateReceiver
{
	private INetworkStateUnityCallback m_callback;
	
	private NetworkConnectivityListener m_networkReceiver;
	
	private ConnectivityManager m_connectivityManager;
	
	private NetworkRequest m_networkRequest;
	
	private void OnStatusChanged(boolean active)
	{
		Log.d("NetworkConnectivity", "Network status changed: " + active);
		// If SetListener was given null, status changes are only logged.
		if (this.m_callback != null) {
			this.m_callback.StatusChanged(active);
		}
	}
	
	public NetworkStateReceiver()
	{
		this.m_callback = null;
		this.m_networkReceiver = null;
		this.m_connectivityManager = null;
		this.m_networkRequest = null;
		
		this.m_networkReceiver = new NetworkConnectivityListener()
		{
			@Override
			public void Check()
			{
				boolean active = this.IsConnected();
				NetworkStateReceiver.this.OnStatusChanged(active);
			}
		};
		
		Activity currentActivity = UnityPlayer.currentActivity;
		Context baseContext = currentActivity.getBaseContext();
		if (baseContext != null)
		{
			this.m_connectivityManager = (ConnectivityManager) baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without a connectivity manager the request stays null, so SetListener stores the
			// callback but never registers, and IsConnected stays false.
			if (this.m_connectivityManager != null)
			{
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				this.m_networkRequest = builder.build();
			}
		}
	}
	
	public boolean IsConnected()
	{
		return this.m_networkReceiver != null && this.m_networkReceiver.IsConnected();
	}
	
	public void SetListener(INetworkStateUnityCallback callback)
	{
		this.m_callback = callback;
		if (this.m_connectivityManager != null && this.m_networkRequest != null)
		{
			this.m_connectivityManager.registerNetworkCallback(this.m_networkRequest, this.m_networkReceiver);
		}
	}
	
	public void Shutdown()
	{
		if (this.m_networkReceiver != null)
		{
			if (this.m_connectivityManager != null)
			{
				// unregisterNetworkCallback throws IllegalArgumentException for a callback that
				// was never registered, which is the case when SetListener was not called.
				try {
					this.m_connectivityManager.unregisterNetworkCallback(this.m_networkReceiver);
				} catch (IllegalArgumentException e) {
				
				}
			}
			
			this.m_networkReceiver.Shutdown();
			this.m_networkReceiver = null;
		}
	}
}
