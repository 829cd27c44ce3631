package co.midalor.sdk.ui;

import android.app.Activity;
import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.RaveSystemManager;

/**
 * Passes the current Activity's start and stop on to the registered connect plugins
 * (onStart(Activity), onStop()), which sign in through that Activity. Scenes follow their
 * Activity themselves.
 */
public class RaveSceneClient {

    private static final String TAG = "RaveSceneClient";

    private boolean started;

    /**
     * @param context the application context
     */
    public RaveSceneClient(Context context) {
    }

    /**
     * Called when the current Activity starts; a second call before {@link #stop()} does nothing.
     */
    public void start() {
        Activity activity = RaveSystemManager.getInstance().getCurrentActivity();
        if (started || activity == null) {
            return;
        }
        started = true;
        for (Object plugin : MidaLor.authenticationManager.getConnectPlugins()) {
            ((RaveConnectPlugin) plugin).onStart(activity);
        }
    }

    /**
     * Called when the current Activity stops.
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        for (Object plugin : MidaLor.authenticationManager.getConnectPlugins()) {
            ((RaveConnectPlugin) plugin).onStop();
        }
    }
}
