package co.midalor.sdk.internal.net.action.v2.pending;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.midalor.sdk.internal.net.NetworkUtils;
import co.midalor.util.logger.RaveLog;

/**
 * Receives connectivity changes and, once the network is connected, starts
 * PendingActionsSendingService to send the actions kept while offline.
 */
public class PendingActionSendingBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "PendingActionSendingBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NetworkUtils.isNetworkConnected()) {
			return;
		}
		try {
			context.startService(new Intent(context, PendingActionsSendingService.class));
		} catch (RuntimeException e) {
			// Android refuses to start a service while the app is in the background.
			RaveLog.w(TAG, "Pending actions not sent now: " + e);
		}
	}
}
