package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands in for an Activity when a third-party SDK wants one to show its login: the SDK starts
 * its login screen with startActivityForResult on this object, which hands the request to the
 * plugin. The plugin starts it through the top scene view or RaveUniversalActivity, and the
 * result reaches the plugin's onActivityResult. This activity is never launched itself.
 */
public class RaveConnectPluginProxyActivity extends Activity {
    private static final String TAG = "RaveConnectPluginProxyActivity";

    private final RaveConnectPlugin plugin;

    /**
     * Must be created on a thread with a Looper (as any Activity).
     *
     * @param plugin the plugin that starts the activities and gets their results
     * @param host the current activity, whose package, resources and services this one uses; with
     *            none, starting an activity fails in the plugin with "No context available!"
     */
    public RaveConnectPluginProxyActivity(RaveConnectPlugin plugin, Activity host) {
        this.plugin = plugin;
        if (host != null) {
            // A context of its own, not the host itself: attaching an Activity's base context
            // would make it the host's autofill client.
            attachBaseContext(host.createConfigurationContext(host.getResources().getConfiguration()));
        }
    }

    /**
     * startActivityForResult(Intent, int) ends here too. Options are not passed on.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        plugin.startActivityForResult(intent, requestCode);
    }
}
