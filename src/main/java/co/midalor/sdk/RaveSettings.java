package co.midalor.sdk;

import co.midalor.util.logger.RaveLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's settings: a process-wide map from setting key to string value. At init the values come
 * from the application manifest's meta-data and then from the config JSON, which wins; code may set
 * them too. The typed getters convert the stored string on each read.
 *
 * Keys of the General settings are "Rave" followed by the name (e.g. "RaveServerURL"); the keys of
 * the other groups are "RaveSettings.&lt;Group&gt;.&lt;Name&gt;" (e.g.
 * "RaveSettings.Facebook.ApplicationId").
 */
public class RaveSettings {
    private static final String TAG = RaveSettings.class.getSimpleName();

    /**
     * Notified when a setting's value changes.
     */
    public interface RaveSettingListener {
        /**
         * Called after the setting changed.
         *
         * @param settingKey The setting key
         * @param currentValue The new value, null when it was removed
         */
        void onSettingChanged(String settingKey, String currentValue);
    }

    /**
     * Settings of the SDK core.
     */
    public static class General {
        /** Log level name for RaveLog: verbose, debug, info, warn, error or none. */
        public static final String LogLevel = "RaveLogLevel";
        /** Base URL of the server. Required. */
        public static final String ServerURL = "RaveServerURL";
        /** The application's id on the server. Required. */
        public static final String ApplicationID = "RaveApplicationID";
        /** Boolean: make a guest user automatically when no user is logged in. */
        public static final String AutoGuestLogin = "RaveAutoGuestLogin";
        /** Boolean: share the login with other apps on the device (cross-app login). */
        public static final String AutoCrossAppLogin = "RaveAutoCrossAppLogin";
        /** Cross-app login mode: "default" or "subscription". */
        public static final String CALMode = "RaveCALMode";
        /** Boolean: offer to move a plugin account that is connected to another user. */
        public static final String AllowForceDisconnect = "RaveAllowForceDisconnect";
        /** Third-party account source (a server path segment) used for account checks and user info. */
        public static final String ThirdPartySource = "RaveThirdPartySource";
        /** List of plugin key names whose friends are synced automatically. */
        public static final String AutoSyncFriends = "RaveAutoSyncFriends";
        /** Integer: milliseconds between contact syncs of a plugin. */
        public static final String ContactsUpdateInterval = "RaveContactsUpdateInterval";
    }

    /**
     * Android-specific settings.
     */
    public static class Android {
        /** Boolean: skip the check of the permissions the SDK needs. */
        public static final String SkipPermissionChecks = "RaveSettings.Android.SkipPermissionChecks";
        /** Boolean: merge an anonymous user into the one found by a deferred cross-app login. */
        public static final String MergeAnonOnDeferredCAL = "RaveSettings.Android.MergeAnonOnDeferredCAL";
    }

    /**
     * Settings of the Facebook plugin.
     */
    public static class Facebook {
        /** The Facebook application id. */
        public static final String ApplicationId = "RaveSettings.Facebook.ApplicationId";
        /** Comma-separated read permissions asked for at login. */
        public static final String ReadPermissions = "RaveSettings.Facebook.ReadPermissions";
        /** Boolean: read friends live from Facebook. */
        public static final String AlwaysUseLiveContacts = "RaveSettings.Facebook.AlwaysUseLiveContacts";
        /** Boolean: send app events to Facebook. */
        public static final String AppEventsEnabled = "RaveSettings.Facebook.AppEventsEnabled";
        /** The app link URL used for app invites. */
        public static final String AppInviteURL = "RaveSettings.Facebook.AppInviteURL";
        /** List of contact list names Facebook friends are synced into. */
        public static final String ContactSyncLists = "RaveSettings.Facebook.ContactSyncLists";
    }

    /**
     * Settings of the Google plugin.
     */
    public static class Google {
        /** The server's OAuth client id. */
        public static final String ClientID = "RaveSettings.Google.ClientID";
        /** List of extra permissions: "email", "contacts". */
        public static final String ReadPermissions = "RaveSettings.Google.ReadPermissions";
        /** List of contact list names Google contacts are synced into. */
        public static final String ContactSyncLists = "RaveSettings.Google.ContactSyncLists";
    }

    /**
     * Settings of the phone book plugin.
     */
    public static class Phonebook {
        /** List of contact list names phone book contacts are synced into. */
        public static final String ContactSyncLists = "RaveSettings.Phonebook.ContactSyncLists";
    }

    /**
     * Settings for mirroring data to connect plugins.
     */
    public static class DataMirror {
        /** List of plugin key names that also receive unlocked achievements and scores. */
        public static final String Achievements = "RaveSettings.DataMirror.Achievements";
    }

    /** Settings that must have a value before the SDK can start. */
    private static final String[] REQUIRED_SETTINGS = {General.ServerURL, General.ApplicationID};

    private static final Map<String, String> settings = new HashMap<String, String>();
    private static final Map<String, List<RaveSettingListener>> listeners = new HashMap<String, List<RaveSettingListener>>();

    static {
        loadDefaults();
    }

    private RaveSettings() {}

    /**
     * Only settings that callers read without a null check have a default.
     */
    private static void loadDefaults() {
        settings.put(General.CALMode, "default");
    }

    /**
     * Returns the value of a setting.
     *
     * @param key The setting key
     * @return The value, or null when the setting is not set
     */
    public static synchronized String get(String key) {
        return settings.get(key);
    }

    /**
     * Returns a setting as a boolean: true only for "true", ignoring case.
     *
     * @param key The setting key
     * @return The value, false when the setting is not set
     */
    public static boolean getAsBoolean(String key) {
        String value = get(key);
        return value != null && Boolean.parseBoolean(value.trim());
    }

    /**
     * Returns a setting as an integer.
     *
     * @param key The setting key
     * @return The value, 0 when the setting is not set or not an integer
     */
    public static int getAsInteger(String key) {
        String value = get(key);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            RaveLog.w(TAG, "Setting " + key + " is not an integer: " + value);
            return 0;
        }
    }

    /**
     * Returns a list setting. The value is either a JSON array or a comma-separated list; the items
     * are trimmed and empty items are left out.
     *
     * @param key The setting key
     * @return The items, an empty list when the setting is not set
     */
    public static List<String> getAsList(String key) {
        List<String> list = new ArrayList<String>();
        String value = get(key);
        if (value == null) {
            return list;
        }
        value = value.trim();
        if (value.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    addItem(list, array.optString(i));
                }
                return list;
            } catch (JSONException e) {
                RaveLog.w(TAG, "Setting " + key + " is not a JSON array, read as a comma-separated list");
            }
        }
        for (String item : value.split(",")) {
            addItem(list, item);
        }
        return list;
    }

    private static void addItem(List<String> list, String item) {
        String trimmed = item.trim();
        if (trimmed.length() > 0) {
            list.add(trimmed);
        }
    }

    /**
     * Sets a setting and notifies its listeners when the value changed.
     *
     * @param key The setting key
     * @param value The new value; null removes the setting
     */
    public static void set(String key, String value) {
        List<RaveSettingListener> toNotify;
        synchronized (RaveSettings.class) {
            String old = value == null ? settings.remove(key) : settings.put(key, value);
            if (value == null ? old == null : value.equals(old)) {
                return;
            }
            List<RaveSettingListener> keyListeners = listeners.get(key);
            toNotify = keyListeners == null ? null : new ArrayList<RaveSettingListener>(keyListeners);
        }
        // Listeners run outside the lock, so they may read or set settings themselves.
        if (toNotify != null) {
            for (RaveSettingListener listener : toNotify) {
                listener.onSettingChanged(key, value);
            }
        }
    }

    /**
     * Sets a boolean setting.
     *
     * @param key The setting key
     * @param value The new value
     */
    public static void set(String key, boolean value) {
        set(key, String.valueOf(value));
    }

    /**
     * Adds a listener notified whenever the given setting changes.
     *
     * @param key The setting key
     * @param listener The listener
     */
    public static synchronized void addSettingListener(String key, RaveSettingListener listener) {
        List<RaveSettingListener> keyListeners = listeners.get(key);
        if (keyListeners == null) {
            keyListeners = new ArrayList<RaveSettingListener>();
            listeners.put(key, keyListeners);
        }
        keyListeners.add(listener);
    }

    /**
     * Drops every value and listener and restores the defaults.
     */
    public static synchronized void reset() {
        settings.clear();
        listeners.clear();
        loadDefaults();
    }

    /**
     * Checks that every required setting has a non-empty value.
     *
     * @throws RaveException naming the missing settings
     */
    public static void checkRequiredSettings() throws RaveException {
        List<String> missing = new ArrayList<String>();
        for (String key : REQUIRED_SETTINGS) {
            String value = get(key);
            if (value == null || value.trim().length() == 0) {
                missing.add(key);
            }
        }
        if (!missing.isEmpty()) {
            throw new RaveException("Required settings not set: " + missing);
        }
    }
}
