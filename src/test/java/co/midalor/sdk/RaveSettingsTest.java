/*
 * Tests of RaveSettings, a static key-value store filled from manifest meta-data and config JSON,
 * and of RaveLog's level filter. Since the store and the log level are global, tearDown clears
 * both after each test, so values and listeners do not leak into the next test. The tests cover
 * load order, string conversion to list, boolean and int, listener notification, reset, the
 * required-settings check, and which log levels get through.
 */
package co.midalor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import co.midalor.sdk.internal.config.JsonSettingsLoader;
import co.midalor.sdk.internal.config.ManifestSettingsLoader;
import co.midalor.util.logger.RaveLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RaveSettingsTest {

    @After
    public void tearDown() {
        // Clears values and listeners and restores the defaults, as notifiesListenersAndResets
        // checks.
        RaveSettings.reset();
        // A null level restores the default, under which info messages are logged again.
        RaveLog.setLogLevel(null);
    }

    /** Manifest meta-data loads first, then the config JSON, which wins; values keep their meaning as strings. */
    @Test
    public void loadsManifestThenJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(RaveSettings.General.ServerURL, "http://manifest.example/");
        metaData.putBoolean(RaveSettings.Android.SkipPermissionChecks, true);
        metaData.putInt(RaveSettings.General.ContactsUpdateInterval, 60000);
        // A key that is not a setting is not loaded.
        metaData.putString("com.example.other", "ignored");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        String json = "{\"RaveServerURL\":\"http://json.example\",\"RaveAutoGuestLogin\":true,"
                + "\"RaveConfigUpdateInterval\":300,\"RaveSettings.DataMirror.Achievements\":[\"Facebook\",\"Google\"],"
                + "\"RaveSettings.Facebook.ReadPermissions\":[\"email\",\"user_friends\"]}";

        // The order matters: the JSON loaded second overrides the manifest's ServerURL.
        new ManifestSettingsLoader(app).loadSettings();
        new JsonSettingsLoader(app, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))).loadSettings();

        assertEquals("http://json.example", RaveSettings.get(RaveSettings.General.ServerURL));
        assertTrue(RaveSettings.getAsBoolean(RaveSettings.Android.SkipPermissionChecks));
        assertEquals(60000, RaveSettings.getAsInteger(RaveSettings.General.ContactsUpdateInterval));
        assertNull(RaveSettings.get("com.example.other"));
        assertTrue(RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin));
        assertEquals(300, RaveSettings.getAsInteger("RaveConfigUpdateInterval"));
        assertEquals(Arrays.asList("Facebook", "Google"), RaveSettings.getAsList(RaveSettings.DataMirror.Achievements));
        // A JSON list is also readable as the comma-separated string that get() callers split.
        assertEquals("email,user_friends", RaveSettings.get(RaveSettings.Facebook.ReadPermissions));
    }

    @Test
    public void convertsValues() {
        // Items are trimmed and the empty item after the final comma is dropped.
        RaveSettings.set(RaveSettings.Google.ReadPermissions, " email , contacts,");
        // Text that is a JSON array is parsed as a list.
        RaveSettings.set(RaveSettings.Phonebook.ContactSyncLists, "[\"phonebook\", \"all\"]");
        // "TRUE" reads as true, while "yes" reads as false.
        RaveSettings.set(RaveSettings.General.AllowForceDisconnect, "TRUE");
        RaveSettings.set(RaveSettings.General.AutoCrossAppLogin, "yes");
        // Text that is not a number reads as 0.
        RaveSettings.set(RaveSettings.General.ContactsUpdateInterval, "soon");

        assertEquals(Arrays.asList("email", "contacts"), RaveSettings.getAsList(RaveSettings.Google.ReadPermissions));
        assertEquals(Arrays.asList("phonebook", "all"), RaveSettings.getAsList(RaveSettings.Phonebook.ContactSyncLists));
        // An unset list setting reads as an empty list, not null.
        assertEquals(Collections.emptyList(), RaveSettings.getAsList(RaveSettings.Facebook.ContactSyncLists));
        assertTrue(RaveSettings.getAsBoolean(RaveSettings.General.AllowForceDisconnect));
        assertFalse(RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin));
        assertFalse(RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin));
        assertEquals(0, RaveSettings.getAsInteger(RaveSettings.General.ContactsUpdateInterval));
    }

    /** Listeners hear real changes only; reset drops values and listeners and restores the defaults. */
    @Test
    public void notifiesListenersAndResets() {
        final List<String> heard = new ArrayList<String>();
        RaveSettings.addSettingListener(RaveSettings.General.LogLevel, new RaveSettings.RaveSettingListener() {
            @Override
            public void onSettingChanged(String settingKey, String currentValue) {
                heard.add(settingKey + "=" + currentValue);
            }
        });
        RaveSettings.set(RaveSettings.General.LogLevel, "debug");
        // Setting the same value again, or changing another key, notifies no one.
        RaveSettings.set(RaveSettings.General.LogLevel, "debug");
        RaveSettings.set(RaveSettings.General.ServerURL, "http://other");
        assertEquals(Arrays.asList("RaveLogLevel=debug"), heard);

        RaveSettings.set(RaveSettings.General.CALMode, "subscription");
        RaveSettings.reset();
        // The listener was dropped by reset, so this change is not heard.
        RaveSettings.set(RaveSettings.General.LogLevel, "error");
        assertEquals(1, heard.size());
        assertNull(RaveSettings.get(RaveSettings.General.ServerURL));
        assertEquals("default", RaveSettings.get(RaveSettings.General.CALMode));
    }

    @Test
    public void requiresServerUrlAndApplicationId() throws Exception {
        // Only ServerURL is set, so the check must fail and name ApplicationID.
        RaveSettings.set(RaveSettings.General.ServerURL, "http://127.0.0.1:8080");
        try {
            RaveSettings.checkRequiredSettings();
            fail("ApplicationID is missing");
        } catch (RaveException e) {
            assertTrue(e.getMessage().contains(RaveSettings.General.ApplicationID));
        }
        RaveSettings.set(RaveSettings.General.ApplicationID, "app-1");
        RaveSettings.checkRequiredSettings();
    }

    @Test
    public void logLevelDropsLowerLevels() {
        // At WARN, info is dropped and warn is logged.
        RaveLog.setLogLevel("WARN");
        ShadowLog.clear();
        RaveLog.i("T", "info");
        RaveLog.w("T", "warn");
        // "none" drops even errors.
        RaveLog.setLogLevel("none");
        RaveLog.e("T", "error");
        RaveLog.setLogLevel(null);
        RaveLog.d("T", "debug");
        RaveLog.i("T", "info again");

        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            logged.add(item.type + ":" + item.msg);
        }
        // item.type holds the android.util.Log priority constant.
        assertEquals(Arrays.asList(Log.WARN + ":warn", Log.INFO + ":info again"), logged);
    }
}
