/*
 * Each test starts the SDK with kit.start and a fragment of JSON settings, then drives MidaLor
 * through the kit's helpers. ok expects the listener to report success, and call returns the error
 * it reported, whose message or error code is then asserted. After each step the test checks the
 * session, the current user's id and the account state.
 */
package co.midalor.sdk;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.login.RaveLoginStatusListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Authentication jobs through MidaLor against the stand-in server: guest login by hand and log out,
 * e-mail sign-up and sign-in, password reset, the login-status listener, and the session made when
 * the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationJobsTest {
    @Rule
    public final SdkTestKit kit = new SdkTestKit();

    @Test
    public void guestLoginByHandThenLogOut() throws Exception {
        List<RaveLoginStatusListener.RaveLoginStatus> statuses = new ArrayList<>();
        // Records every status in order; the assertions read only the last entry.
        MidaLor.setLoginListener((status, e) -> statuses.add(status));
        // With automatic guest login off, start leaves nobody logged in, so the guest login below
        // is the first session.
        kit.start("\"RaveAutoGuestLogin\":false");
        assertFalse(MidaLor.isLoggedIn());

        ok(MidaLor::loginAsGuest);
        assertTrue(MidaLor.isLoggedInAsGuest());
        // sid() is non-null once a guest session exists and null again after logOut.
        assertNotNull(sid());
        assertEquals(RaveUser.RaveUserState.ANONYMOUS, MidaLor.getCurrentUser().getAccountState());
        assertEquals(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, statuses.get(statuses.size() - 1));

        ok(MidaLor::logOut);
        assertFalse(MidaLor.isLoggedIn());
        assertNull(sid());
        assertEquals(RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT, statuses.get(statuses.size() - 1));
        // A second logOut fails with "Not logged in", and connecting a plugin with no session
        // fails with "No session".
        assertEquals("Not logged in", call(MidaLor::logOut).getMessage());
        assertEquals("No session", call(l -> MidaLor.connectTo("Facebook", l)).getMessage());
    }

    @Test
    public void signUpSignInAndResetPassword() throws Exception {
        // An empty fragment leaves automatic guest login on, so a guest id is read straight after
        // start.
        kit.start("");
        String guest = MidaLor.getCurrentUser().getRaveId();
        // A guest login with a null listener while a guest is already logged in throws rather than
        // reporting through a listener.
        assertThrows(RuntimeException.class, () -> MidaLor.loginAsGuest(null));

        // Signing up does not log in: the user is still the guest, and a second sign-up with the
        // same address fails with 440.
        ok(l -> MidaLor.authenticationManager.signUpWithEmail("ann@example.com", "secret", l));
        assertEquals(440, call(l -> MidaLor.authenticationManager.signUpWithEmail("ann@example.com", "other", l)).getErrorCode());
        assertTrue(MidaLor.isLoggedInAsGuest());

        // A wrong password gives 201 and an unknown address gives 401; neither replaces the guest.
        assertEquals(201, call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "wrong", l)).getErrorCode());
        assertEquals(401, call(l -> MidaLor.authenticationManager.signInWithEmail("bob@example.com", "secret", l)).getErrorCode());
        assertTrue(MidaLor.isLoggedInAsGuest());

        ok(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "secret", l));
        assertTrue(MidaLor.isAuthenticated());
        assertFalse(MidaLor.isPersonalized());
        assertEquals("ann@example.com", MidaLor.getCurrentUser().getEmail());
        // Signing in switches to the account's own id rather than keeping the guest's.
        assertNotEquals(guest, MidaLor.getCurrentUser().getRaveId());

        ok(l -> MidaLor.authenticationManager.sendResetPasswordToEmail("ann@example.com", l));
        assertEquals(401, call(l -> MidaLor.authenticationManager.sendResetPasswordToEmail("bob@example.com", l)).getErrorCode());
        // Only the registered address was recorded; the refused reset added nothing.
        assertEquals(List.of("ann@example.com"), kit.server.getPasswordResetEmails());
    }

    @Test
    public void offlineGuestGetsASessionWhenTheNetworkComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network when start runs puts the SDK into offline mode with a local guest and
        // no session.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        kit.start("");
        assertTrue(MidaLor.isOfflineMode());
        assertTrue(MidaLor.isLoggedInAsGuest());
        String guest = MidaLor.getCurrentUser().getRaveId();
        assertNull(sid());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast, sent after a connected Wi-Fi network is set, makes the SDK
        // open a session in the background while the guest's id stays the same.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> sid() != null);
        assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
        assertTrue(MidaLor.isNetworkAvailable());
    }
}
