package co.midalor.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.net.NetworkUtils;

/**
 * Receives connectivity changes. Once the SDK is initialized and the network is connected, it
 * sends the POSTs the server gateway kept while offline and lets the authentication manager
 * restore the session (didNetworkChange). The sticky broadcast delivered on registration is not a
 * change and is ignored.
 */
public class NetworkAvailableBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "NetworkAvailableBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isInitialStickyBroadcast() || !RaveSystemManager.isInitializedInternal() || !NetworkUtils.isNetworkConnected()) {
			return;
		}
		MidaLor.getManager().getServerGateway().getRequestJobManager().sendPendingJobs();
		((RaveCoreAuthentication) MidaLor.authenticationManager).didNetworkChange(null);
	}
}
