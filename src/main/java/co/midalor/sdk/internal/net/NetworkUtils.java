package co.midalor.sdk.internal.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks. The context comes from the network classes built at SDK init
 * (ManagersController, RaveServerGateway), so callers need not pass one.
 */
public class NetworkUtils {

	private static final String TAG = "NetworkUtils";

	private static volatile Context sContext;

	/**
	 * Sets the context the checks use; its application context is kept.
	 */
	public static void setContext(Context context) {
		Context app = context.getApplicationContext();
		sContext = app != null ? app : context;
	}

	/**
	 * Whether the active network is connected. False before a context is set.
	 */
	public static boolean isNetworkConnected() {
		Context context = sContext;
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
