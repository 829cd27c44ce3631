/*
 * Relays configuration-sync broadcasts to registered listeners. register subscribes this receiver
 * through LocalBroadcastManager to four sync actions. onReceive gives listeners the current
 * application configuration on a completed sync and an error code and message on a failed one;
 * start and stop are only logged. Listeners are kept in a set that callers add to and remove from.
 * enableAppConfigNotifierInstance separately switches the receiver's manifest component on or off.
 */
package co.midalor.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveApplicationConfiguration;
import co.midalor.sdk.internal.service.ConfigAlarmServiceController;
import co.midalor.util.logger.RaveLog;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class AppConfigNotifier extends BroadcastReceiver implements IAppConfigNotifier {
    private static final String TAG = "AppConfigNotifier";

    /**
     * A LinkedHashSet keeps listeners in the order they were added and ignores a listener added
     * twice.
     */
    private Set<AppConfigNotifierListener> mListeners = new LinkedHashSet<IAppConfigNotifier.AppConfigNotifierListener>();

    /**
     * The context is not used; receiving starts only after register is called.
     */
    public AppConfigNotifier(Context context) {

    }

    @Override
    public void addAppConfigNotifierListener(AppConfigNotifierListener listener) {
        RaveLog.i(TAG, "addAppConfigNotifierListener:" + listener);
        mListeners.add(listener);
    }

    @Override
    public void enableAppConfigNotifierInstance(Context context, boolean enable) {

        // Only an explicit enabled or disabled state is changed; a component still in its default
        // state matches neither branch and is left as it is.
        ComponentName receiver = new ComponentName(context, AppConfigNotifier.class);
        PackageManager pm = context.getPackageManager();

        int currentState = context.getPackageManager().getComponentEnabledSetting(
                receiver);
        if (currentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED && !enable) {
            // Logs the state before the change, so "enabled" here comes right before disabling.
            RaveLog.d(TAG, "receiver is enabled");
            // DONT_KILL_APP applies the change without stopping the running app.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else if (currentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED && enable) {
            RaveLog.d(TAG, "receiver is disabled");
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RaveLog.i(TAG, "Broadcast Received " + intent.getAction());
        String action = intent.getAction();

        if (ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_DONE.equals(action)) {
            RaveLog.i(TAG, "Configuration sync complete:");

            // The configuration is fetched once per broadcast and the same object goes to every
            // listener.
            RaveApplicationConfiguration appConfig = MidaLor.getManager().getConfigManager().getApplicationConfig();

            RaveLog.i(TAG, "send update to:" + mListeners);

            Iterator<AppConfigNotifierListener> itr = mListeners.iterator();
            while (itr.hasNext()) {
                AppConfigNotifierListener listener = itr.next();

                listener.onUpdateApplicationConfig(appConfig);
            }

        } else if (ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_FAIL.equals(action)) {

            RaveLog.i(TAG, "Configuration sync failed");

            String errorMessage = intent.getStringExtra(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_ERROR_MESSAGE);
            // When the sender gave no error code, listeners get DEF_ERROR_CODE.
            int errorCode = intent.getIntExtra(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_ERROR_CODE, ConfigAlarmServiceController.DEF_ERROR_CODE);

            Iterator<AppConfigNotifierListener> itr = mListeners.iterator();
            while (itr.hasNext()) {
                AppConfigNotifierListener listener = itr.next();
                listener.configSyncFail(errorCode, errorMessage);
            }

        } else if (ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_START.equals(action)) {
            RaveLog.i(TAG, "Configuration sync starting");

        } else if (ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_STOP.equals(action)) {
            RaveLog.i(TAG, "Configuration sync stopped");
        }

    }

    @Override
    public void register(Context context) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_DONE);
        filter.addAction(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_FAIL);
        filter.addAction(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_START);
        filter.addAction(ConfigAlarmServiceController.CONFIG_ALARM_SERVICE_SYNC_STOP);

        // Registered through LocalBroadcastManager, only broadcasts sent inside this app's process
        // reach onReceive; unregister must use the same manager.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void removeAppConfigNotifierListener(AppConfigNotifierListener listener) {
        RaveLog.i(TAG, "removeAppConfigNotifierListener:" + listener);
        mListeners.remove(listener);
    }

    @Override
    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

}
