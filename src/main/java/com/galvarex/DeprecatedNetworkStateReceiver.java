/*
 * Tracks connectivity through the system connectivity broadcast. The constructor registers the
 * receiver with the current Unity activity. onReceive works out whether a network is connected and
 * reports the result through the abstract SetNetworkStatus. Shutdown unregisters the receiver from
 * the same activity.
 */
package com.galvarex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

public abstract class DeprecatedNetworkStateReceiver extends BroadcastReceiver implements NetworkReceiver
{
	protected abstract void SetNetworkStatus(boolean active);
	
	public DeprecatedNetworkStateReceiver()
	{
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		Activity currentActivity = UnityPlayer.currentActivity;
		// With no current activity the receiver is never registered, so onReceive never fires and
		// Shutdown skips unregistering.
		if (currentActivity != null)
		{
			currentActivity.registerReceiver(this, filter);
		}
	}
	
	@Override
	public boolean IsConnected()
	{
		boolean connected = false;
		Context baseContext = UnityPlayer.currentActivity.getBaseContext();
		if (baseContext != null)
		{
			ConnectivityManager manager = (ConnectivityManager)baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null)
			{
				NetworkInfo activeInfo = manager.getActiveNetworkInfo();
				if (activeInfo != null)
				{
					connected = activeInfo.isConnected();
				}
			}
		}
		return connected;
	}
	
	@Override
	public void Shutdown()
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		if (currentActivity != null)
		{
			currentActivity.unregisterReceiver(this);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;
		if (manager != null)
		{
			// First checks the network type named in the broadcast; if that network is not
			// connected, falls back to the active network, so losing one interface still reports
			// true while another is connected.
			int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, 0);
			if (networkType != ConnectivityManager.TYPE_NONE)
			{
				NetworkInfo networkInfo = manager.getNetworkInfo(networkType);
				if (networkInfo != null)
				{
					isConnected = networkInfo.isConnected();
				}
			}
			
			if (!isConnected)
			{
				NetworkInfo activeInfo = manager.getActiveNetworkInfo();
				if (activeInfo != null)
				{
					isConnected = activeInfo.isConnected();
				}
			}
		}
		
		SetNetworkStatus(isConnected);
	}
}
