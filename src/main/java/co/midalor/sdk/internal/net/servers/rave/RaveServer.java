package co.midalor.sdk.internal.net.servers.rave;

import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.util.logger.RaveLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The Rave game server: its base URL (the General.ServerURL setting) and the headers every call
 * carries, including the session header once a session exists.
 */
public class RaveServer {

	private static final String TAG = "RaveServer";

	/** Header carrying the session id as "Bearer &lt;sid&gt;". */
	public static final String SESSION_HEADER = "Authorization";

	/**
	 * The settings hold all the server needs, so the context is not kept.
	 */
	public RaveServer(Context context) {
	}

	/**
	 * Base URL of the server, without a trailing "/".
	 */
	public String getBaseUrl() {
		String url = RaveSettings.get(RaveSettings.General.ServerURL);
		while (url != null && url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * Builds the URL of a path below the base URL; a leading "/" of the path is ignored.
	 */
	public String getUrl(String path) {
		int start = 0;
		while (start < path.length() && path.charAt(start) == '/') {
			start++;
		}
		return getBaseUrl() + "/" + path.substring(start);
	}

	/**
	 * Headers for a call: JSON in and out, and the session header when a session id exists.
	 */
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		String sid = getSessionId();
		if (sid != null) {
			headers.put(SESSION_HEADER, "Bearer " + sid);
		}
		return headers;
	}

	/**
	 * The current session id from the authentication manager, or null if there is none.
	 */
	public static String getSessionId() {
		try {
			return ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID();
		} catch (RuntimeException e) {
			RaveLog.w(TAG, "No session id: " + e);
			return null;
		}
	}
}
