package co.midalor.sdk;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveCALState;
import co.midalor.sdk.internal.RaveCrossAppLoginManager.CALData;
import co.midalor.sdk.internal.cal.CALV30Support;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Cross-app login: the SDK shares its user in a broadcast only the publisher's apps (holding its
 * signature permission) get, picks up the user another of them shared, and keeps the opt-out state.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossAppLoginTest {
    private static final String CAL_BROADCAST = "co.midalor.sdk.cal.BROADCAST";
    private static final String CAL_PERMISSION = "co.midalor.sdk.permission.CROSS_APP_LOGIN";
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final SdkTestKit kit = new SdkTestKit();

    @Before
    public void start() throws Exception {
        kit.start("\"RaveAutoCrossAppLogin\":true");
    }

    /** The last cross-app login broadcast sent on the device. */
    private Intent lastShared() {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (CAL_BROADCAST.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private JSONObject shared() throws Exception {
        return new JSONObject(lastShared().getStringExtra("data"));
    }

    @Test
    public void anotherAppTakesTheSharedUser() throws Exception {
        assertEquals(RaveCALState.STATE_ENABLED, RaveAuthentication.getCALState());
        assertEquals(MidaLor.getCurrentUser().getRaveId(), shared().getString("uuid"));
        assertTrue(shared().getBoolean("is_anonymous"));
        ok(l -> MidaLor.authenticationManager.signUpWithEmail("dan@example.com", "pw", l));
        ok(l -> MidaLor.authenticationManager.signInWithEmail("dan@example.com", "pw", l));
        String dan = MidaLor.getCurrentUser().getRaveId();
        assertEquals(dan, shared().getString("uuid"));
        assertFalse(shared().getBoolean("is_anonymous"));
        Intent danShared = lastShared();
        // No sticky copy is left for any app to read; the legacy file stays in the app's storage.
        assertNull(app.registerReceiver(null, new IntentFilter(CAL_BROADCAST)));
        new CALV30Support(app).writeCALData(new CALData());
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".midalor").exists());

        // Another app of the device, with its own data, starts while no user is shared.
        MidaLor.destroy();
        app.getSharedPreferences("RaveLoginManager", 0).edit().clear().commit();
        app.getSharedPreferences("co.midalor.sdk.cal", 0).edit().clear().commit();
        app.deleteDatabase("rave-core-db");
        kit.start("\"RaveAutoCrossAppLogin\":true");
        assertTrue(MidaLor.isLoggedInAsGuest());

        // The first app shares the user again: a check merges the guest into it.
        app.sendBroadcast(danShared, CAL_PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        ok(RaveAuthentication::checkCrossAppLogin);
        assertEquals(dan, MidaLor.getCurrentUser().getRaveId());
        assertTrue(MidaLor.isAuthenticated());

        // A user who logged out is not logged in again by a check.
        ok(MidaLor::logOut);
        String guest = MidaLor.getCurrentUser().getRaveId();
        assertNotEquals(dan, guest);
        ok(RaveAuthentication::checkCrossAppLogin);
        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());

        RaveAuthentication.setCALOptOut(true);
        assertEquals(RaveCALState.STATE_OPTED_OUT, RaveAuthentication.getCALState());
        RaveAuthentication.setCALOptOut(false);
        assertEquals(RaveCALState.STATE_NONE, RaveAuthentication.getCALState());
    }
}
