package co.midalor.sdk.ui;

import android.content.Context;

import co.midalor.sdk.internal.RaveApplicationConfiguration;

/**
 * Relays the results of the periodic application configuration sync to listeners.
 */
public interface IAppConfigNotifier {

    /**
     * Told about the configuration sync.
     */
    interface AppConfigNotifierListener {
        /**
         * A sync finished; config is the configuration now in use.
         */
        void onUpdateApplicationConfig(RaveApplicationConfiguration config);

        /**
         * A sync failed.
         *
         * @param code the error code, 0 when none was given
         * @param message the error message, or null
         */
        void configSyncFail(int code, String message);
    }

    void addAppConfigNotifierListener(AppConfigNotifierListener listener);

    void removeAppConfigNotifierListener(AppConfigNotifierListener listener);

    /**
     * Enables or disables the notifier's manifest receiver component.
     */
    void enableAppConfigNotifierInstance(Context context, boolean enable);

    /**
     * Starts receiving the sync broadcasts.
     */
    void register(Context context);

    /**
     * Stops receiving the sync broadcasts.
     */
    void unregister(Context context);
}
