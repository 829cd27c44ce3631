package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.os.Build;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import com.android.volley.Request;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server calls of authentication: registration, sessions, merges and plugin connections.
 * Every call goes through the server gateway and answers on the given listener exactly once.
 * Plugin calls send the plugin's auth dictionary under its Rave auth key (or its third-party
 * source when it has no key), and use that name as the last path segment.
 */
public class RaveAuthRESTAPI extends RaveCoreSupport {
    private static final String TAG = "RaveAuthRESTAPI";

    /** Gets the session id of a new session. */
    public interface AuthSidListener {
        void onComplete(String sid, RaveException exception);
    }

    /** Gets the uuid of the user that was merged into. */
    public interface AuthMergeListener {
        void onComplete(String userId, RaveException exception);
    }

    /** Gets a registered user. */
    public interface AuthUserListener {
        void onComplete(User user, RaveException exception);
    }

    /** Gets the current user, the names of the user fields that changed and the plugin's connect state. */
    public interface AuthConnectStateListener {
        void onComplete(User user, Collection<String> handles, RaveConnectPlugin.ConnectState state, RaveException exception);
    }

    /**
     * The authentication manager is the caller; the calls read the session and device through
     * the SDK's manager.
     */
    public RaveAuthRESTAPI(Context context, RaveAuthenticationManagerImpl authenticationManager) {
        super(context);
    }

    /** Registers an anonymous user, with the given rave id when there is one. */
    public void registerAnonymous(String raveId, final AuthUserListener listener) {
        try {
            JSONObject body = baseBody(MidaLor.getDeviceId());
            body.put("user", new JSONObject().putOpt("uuid", raveId));
            send(Request.Method.POST, "auth/register/anonymous", body, userHandler(listener));
        } catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
        }
    }

    /** Creates a session for a user by uuid from this device. */
    public void createSession(String username, String uuid, AuthSidListener listener) {
        createSession(username, uuid, MidaLor.getDeviceId(), listener);
    }

    /** Creates a session for a user by uuid from the given device. */
    public void createSession(String username, String uuid, String deviceId, AuthSidListener listener) {
        try {
            JSONObject body = baseBody(deviceId);
            body.put("user", new JSONObject().putOpt("uuid", uuid).putOpt("username", username));
            send(Request.Method.POST, "auth/sessions", body, sidHandler(listener));
        } catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
        }
    }

    /** Creates a session with e-mail and password. */
    public void createPasswordSession(String email, String password, AuthSidListener listener) {
        try {
            send(Request.Method.POST, "auth/sessions/password", passwordBody(email, password), sidHandler(listener));
        } catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
        }
    }

    /** Merges the current session's user into the account with this e-mail and password. */
    public void mergePasswordAccountWith(String email, String password, AuthMergeListener listener) {
        try {
            send(Request.Method.POST, "auth/merge/password", passwordBody(email, password), mergeHandler(listener));
        } catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
        }
    }

    /** Merges the current session's user into the account the plugin's credentials belong to. */
    public void mergeAccountWith(RaveConnectPlugin plugin, AuthMergeListener listener) {
        try {
            send(Request.Method.POST, "auth/merge/" + authKey(plugin), pluginBody(plugin), mergeHandler(listener));
        } catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
        }
    }

    /**
     * Merges a session's user into the user destRaveId, which must know the device. A null sid
     * means the current session.
     */
    public void mergeAccountWith(String destRaveId, String deviceId, String sid, AuthMergeListener listener) {
        try {
            JSONObject body = baseBody(deviceId);
            body.put("user", new JSONObject().put("uuid", destRaveId));
            if (sid != null) {
                body.put("session", new JSONObject().put("sid", sid));
            }
            send(Request.Method.POST, "auth/merge", body, mergeHandler(listener));
        } catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
        }
    }

    /** Registers a new user with the plugin's credentials. */
    public void registerUsingConnectPlugin(RaveConnectPlugin plugin, AuthUserListener listener) {
        try {
            send(Request.Method.POST, "auth/register/" + authKey(plugin), pluginBody(plugin), userHandler(listener));
        } catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
        }
    }

    /** Creates a session for the user the plugin's credentials belong to. */
    public void createSessionUsingConnectPlugin(RaveConnectPlugin plugin, AuthSidListener listener) {
        try {
            send(Request.Method.POST, "auth/sessions/" + authKey(plugin), pluginBody(plugin), sidHandler(listener));
        } catch (JSONException e) {
            listener.onComplete(null, new RaveException(e));
        }
    }

    /**
     * Connects the plugin's account to the current user. With forceLogin the account is taken
     * from another user it belongs to; otherwise that is a conflict (442).
     */
    public void connectViaPlugin(RaveConnectPlugin plugin, boolean forceLogin, AuthConnectStateListener listener) {
        try {
            JSONObject body = pluginBody(plugin);
            body.put("force", forceLogin);
            send(Request.Method.POST, "me/connect/" + authKey(plugin), body, connectHandler(plugin, listener));
        } catch (JSONException e) {
            listener.onComplete(null, null, null, new RaveException(e));
        }
    }

    /** Fetches whether the current user has an account of the plugin connected. */
    public void fetchConnectStateOf(RaveConnectPlugin plugin, AuthConnectStateListener listener) {
        send(Request.Method.GET, "me/connect/" + authKey(plugin), null, connectHandler(plugin, listener));
    }

    /** Disconnects the plugin's account from the current user (432 when none is connected). */
    public void disconnectViaPlugin(RaveConnectPlugin plugin, AuthConnectStateListener listener) {
        send(Request.Method.DELETE, "me/connect/" + authKey(plugin), null, connectHandler(plugin, listener));
    }

    /** Ends the current session on the server. */
    public void deleteSession(RaveCompletionListener listener) {
        queueSimpleJSONRequest(Request.Method.DELETE, "auth/sessions", null, TAG, listener);
    }

    /** Registers this device, with its push notification id, for the current user. */
    public void registerDeviceId(String pushId, RaveCompletionListener listener) {
        try {
            JSONObject body = baseBody(MidaLor.getDeviceId());
            body.getJSONObject("device").putOpt("push_id", pushId);
            queueSimpleJSONRequest(Request.Method.POST, "me/devices", body, TAG, listener);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
        }
    }

    private static String authKey(RaveConnectPlugin plugin) {
        return plugin.getRaveAuthKey() != null ? plugin.getRaveAuthKey() : plugin.getThirdPartySource();
    }

    /** {"app":{"uuid"}, "device":{"identifier", "name"}}; the identifier is left out when null. */
    private static JSONObject baseBody(String deviceId) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("app", new JSONObject().put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID)));
        body.put("device", new JSONObject().putOpt("identifier", deviceId)
                .put("name", "Android " + (Build.MODEL == null ? "" : Build.MODEL)));
        return body;
    }

    private static JSONObject passwordBody(String email, String password) throws JSONException {
        JSONObject body = baseBody(MidaLor.getDeviceId());
        body.put("user", new JSONObject().put("email", email).put("password", password));
        return body;
    }

    private JSONObject pluginBody(RaveConnectPlugin plugin) throws JSONException {
        Map<String, ?> auth = plugin.getRaveAuthDictionary();
        if (auth == null) {
            throw new JSONException("Plugin " + plugin.getKeyName() + " has no auth data");
        }
        JSONObject body = baseBody(MidaLor.getDeviceId());
        addDeepJSON(body, authKey(plugin), auth);
        return body;
    }

    private void send(int method, String path, JSONObject body, RaveServerGateway.RaveServerJSONResponseHandler handler) {
        RaveServerGateway gateway = getServerGateway();
        gateway.queueRequest(gateway.createJSONRequest(method, path, body, handler));
    }

    private RaveServerGateway.RaveServerJSONResponseHandler sidHandler(final AuthSidListener listener) {
        return new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject json, RaveException error) {
                if (error == null && (json == null || json.isNull("sid"))) {
                    error = new RaveException("No session in the server's answer");
                }
                listener.onComplete(error == null ? json.optString("sid") : null, error);
            }
        };
    }

    private RaveServerGateway.RaveServerJSONResponseHandler mergeHandler(final AuthMergeListener listener) {
        return new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject json, RaveException error) {
                listener.onComplete(error == null && json != null ? json.optString("uuid", null) : null, error);
            }
        };
    }

    private RaveServerGateway.RaveServerJSONResponseHandler userHandler(final AuthUserListener listener) {
        return new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject json, RaveException error) {
                if (error != null) {
                    listener.onComplete(null, error);
                    return;
                }
                User user;
                try {
                    user = parseUser(new User(), json.getJSONObject("user")).user;
                } catch (JSONException e) {
                    listener.onComplete(null, new RaveException(e));
                    return;
                }
                listener.onComplete(user, null);
            }
        };
    }

    /** The answer holds "user" and the plugin's state object, read by plugin.mapConnectResponse. */
    private RaveServerGateway.RaveServerJSONResponseHandler connectHandler(final RaveConnectPlugin plugin, final AuthConnectStateListener listener) {
        return new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject json, RaveException error) {
                if (error != null) {
                    listener.onComplete(null, null, null, error);
                    return;
                }
                UserParseResult result;
                RaveConnectPlugin.ConnectState state;
                try {
                    state = plugin.mapConnectResponse(json);
                    result = parseIntoCurrentUser(json.getJSONObject("user"));
                } catch (JSONException e) {
                    RaveLog.e(TAG, "Bad connect answer for " + plugin.getKeyName(), e);
                    listener.onComplete(null, null, null, new RaveException(e));
                    return;
                }
                listener.onComplete(result.user, result.changeSet, state, null);
            }
        };
    }
}
