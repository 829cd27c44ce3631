package co.midalor.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.AccessTokenListener;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import org.json.JSONObject;

/**
 * Fetches the current user's access token from the server (GET me/access_token, answered with
 * {"access_token": ..., "expires_in": seconds}) and keeps it in shared preferences until it
 * expires. The cache is cleared on logout and when another user logs in.
 */
public class RaveAccessTokenManager {
    private static final String TAG = "RaveAccessTokenManager";

    private static final String PATH = "me/access_token";
    private static final String SHARED_PREFERENCES_NAME = "RaveAccessTokenManager";
    private static final String KEY_TOKEN = "co.midalor.sdk.accesstoken";
    private static final String KEY_EXPIRES_AT = "co.midalor.sdk.accesstoken.expiresat";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Hands the listener the cached token while it is valid, otherwise one fetched from the
     * server. A token the server gives without a lifetime is not cached.
     */
    public static void fetchAccessToken(final Context context, final AccessTokenListener listener) {
        SharedPreferences prefs = getPrefs(context);
        String cached = prefs.getString(KEY_TOKEN, null);
        if (cached != null && prefs.getLong(KEY_EXPIRES_AT, 0L) > System.currentTimeMillis()) {
            listener.onComplete(cached, null);
            return;
        }

        RaveServerGateway gateway = MidaLor.getManager().getServerGateway();
        gateway.queueRequest(gateway.createJSONGETRequest(PATH, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject json, RaveException error) {
                String token = error == null && json != null ? json.optString("access_token", null) : null;
                if (error == null && token == null) {
                    error = new RaveException("No access token in the server's answer");
                }
                if (error != null) {
                    RaveLog.w(TAG, "Could not fetch the access token", error);
                    listener.onComplete(null, error);
                    return;
                }
                long expiresIn = json.optLong("expires_in", 0L);
                if (expiresIn > 0) {
                    getPrefs(context).edit()
                            .putString(KEY_TOKEN, token)
                            .putLong(KEY_EXPIRES_AT, System.currentTimeMillis() + expiresIn * 1000L)
                            .apply();
                }
                listener.onComplete(token, null);
            }
        }));
    }

    /**
     * Forgets the cached token.
     */
    public static void clearCache(Context context) {
        getPrefs(context).edit().clear().apply();
    }
}
