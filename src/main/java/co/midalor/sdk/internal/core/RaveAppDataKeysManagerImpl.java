package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The default RaveAppDataKeysManager. It keeps the current user's app data key status (the
 * selected key and the keys still to be resolved) as last fetched from the server.
 */
public class RaveAppDataKeysManagerImpl extends RaveCoreSupport implements RaveAppDataKeysManager, RaveCoreAppDataKeys {

    private static final String TAG = "RaveAppDataKeysManager";

    private static final String PATH_ME_APP_DATA_KEYS_STATUS = "me/application/app_data_keys/status";

    /** Selected key of the current user; null when none is selected or nothing was fetched. */
    private String selectedKey;

    /** Keys the current user still has to choose between. */
    private List<String> unresolvedKeys = new ArrayList<String>();

    public RaveAppDataKeysManagerImpl(Context context) {
        super(context);
    }

    @Override
    public synchronized void clearCache() {
        selectedKey = null;
        unresolvedKeys = new ArrayList<String>();
        getDaoSession().getAppDataKeyDao().deleteAll();
    }

    /**
     * Reads {"selected_key": key or null, "unresolved_keys": [keys]} and keeps it; the listener
     * gets the request or parse error, or null.
     */
    @Override
    public void updateStatus(final RaveCompletionListener listener) {
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(PATH_ME_APP_DATA_KEYS_STATUS, null,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        if (error != null) {
                            RaveLog.w(TAG, "App data key status not updated - " + error.getMessage());
                            callSafely(TAG, listener, error);
                            return;
                        }
                        try {
                            List<String> keys = new ArrayList<String>();
                            JSONArray jkeys = response.optJSONArray("unresolved_keys");
                            if (jkeys != null) {
                                for (int i = 0; i < jkeys.length(); i++) {
                                    keys.add(jkeys.getString(i));
                                }
                            }
                            synchronized (RaveAppDataKeysManagerImpl.this) {
                                selectedKey = getJSONString(response, "selected_key");
                                unresolvedKeys = keys;
                            }
                        } catch (JSONException e) {
                            callSafely(TAG, listener, new RaveException(e));
                            return;
                        }
                        callSafely(TAG, listener, null);
                    }
                });
        getServerGateway().queueRequest(request);
    }
}
