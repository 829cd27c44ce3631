package co.midalor.sdk.internal.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

/**
 * Loads settings from the &lt;meta-data&gt; entries of the application's manifest. An entry whose
 * name starts with "Rave" is a setting: its name is the setting key and its value, whatever type
 * the manifest gave it, is stored as a string.
 */
public class ManifestSettingsLoader {
    private static final String TAG = ManifestSettingsLoader.class.getSimpleName();
    private static final String SETTING_KEY_PREFIX = "Rave";

    private final Context context;

    /**
     * @param context The application context
     */
    public ManifestSettingsLoader(Context context) {
        this.context = context;
    }

    /**
     * Sets every setting found in the manifest's application meta-data.
     *
     * @throws PackageManager.NameNotFoundException when the app's own package is not found
     */
    public void loadSettings() throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        if (metaData == null) {
            RaveLog.d(TAG, "No meta-data in the manifest");
            return;
        }
        for (String key : metaData.keySet()) {
            if (key.startsWith(SETTING_KEY_PREFIX)) {
                Object value = metaData.get(key);
                RaveSettings.set(key, value == null ? null : value.toString());
            }
        }
    }
}
