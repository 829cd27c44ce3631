/*
 * Registers the demo's connect plugins by name, builds the Unity host activity, and starts the SDK
 * with plugin settings. Plugins that need a screen start RaveUniversalActivity from the host;
 * runUniversalActivity builds it from the recorded intent, and runProxiedActivity builds whatever
 * it started for result and hands that result back, so the whole flow runs inside the test thread.
 * connectState asks the server whether a plugin is connected for the current user, and the
 * Contacts provider gives the Phonebook plugin one contact to read.
 */
package co.midalor.sdk;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.unity.MainActivity;

import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Connect plugins registered by name as the demo does (Facebook, Google, Phonebook), driven through
 * MidaLor from the Unity activity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectPluginsTest {
    @Rule
    public final SdkTestKit kit = new SdkTestKit();
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The plugins are registered before the host activity is set up and before init starts the
        // SDK.
        RaveAuthentication.registerConnectPlugin("Phonebook");
        RaveAuthentication.registerConnectPlugin("Facebook");
        RaveAuthentication.registerConnectPlugin("Google");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void init(boolean autoGuestLogin) throws Exception {
        // Gives the Facebook application id and read permissions and the Google client id, and
        // lists Phonebook for automatic friend sync; the argument decides whether a guest is made
        // at start.
        kit.start("\"RaveSettings.Facebook.ApplicationId\":\"fbapp\","
                + "\"RaveSettings.Facebook.ReadPermissions\":\"public_profile,email\",\"RaveSettings.Google.ClientID\":\"gclient\","
                + "\"RaveAutoSyncFriends\":[\"Phonebook\"],\"RaveAutoGuestLogin\":" + autoGuestLogin);
    }

    /** Runs the RaveUniversalActivity the SDK started; returns its controller. */
    private ActivityController<RaveUniversalActivity> runUniversalActivity() {
        // Robolectric records started activities instead of running them, so the next one recorded
        // must be the proxy or the assertion fails.
        Intent proxy = shadowOf(activity).getNextStartedActivity();
        assertEquals(RaveUniversalActivity.class.getName(), proxy.getComponent().getClassName());
        // setup runs the proxy through create, start and resume, which is where it does its work.
        return Robolectric.buildActivity(RaveUniversalActivity.class, proxy).setup();
    }

    /** Runs the activity RaveUniversalActivity started for result and hands that result back. */
    private void runProxiedActivity(Activity universal) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(universal).getNextStartedActivityForResult();
        // The inner activity's class is read from the recorded intent, because it depends on which
        // plugin asked.
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity inner = Robolectric.buildActivity(type, started.intent).setup().get();
        // Hands the inner activity's result code and data back to the proxy, as the system would
        // on return.
        shadowOf(universal).receiveResult(started.intent, shadowOf(inner).getResultCode(), shadowOf(inner).getResultIntent());
    }

    /** The server's connect state of the plugin, as "connected userId". */
    private static String connectState(String plugin) throws Exception {
        // A one-element array holds the answer because the lambda can only capture effectively
        // final variables.
        final String[] state = new String[1];
        // The slot gets the error's message, or "true " or "false " followed by the user id, and
        // the wait ends once it is set.
        RaveAuthentication.fetchConnectStateOf(plugin, (connected, userId, e) -> state[0] = e != null ? e.getMessage() : connected + " " + userId);
        await(() -> state[0] != null);
        return state[0];
    }

    @Test
    public void loginWithFacebookThenDisconnect() throws Exception {
        // Automatic guest login is off, so the first Facebook login makes a new account rather
        // than attaching to a guest.
        init(false);
        // The first login makes the account, a later one signs in to it.
        ok(l -> MidaLor.loginWith("Facebook", l));
        assertTrue(MidaLor.isAuthenticated());
        String user = MidaLor.getCurrentUser().getRaveId();
        ok(MidaLor::logOut);
        assertFalse(MidaLor.isLoggedIn());
        ok(l -> MidaLor.loginWith("Facebook", l));
        // After logging out, logging in again reaches the same account id.
        assertEquals(user, MidaLor.getCurrentUser().getRaveId());
        String fbUid = MidaLor.getCurrentUser().getFacebookId();
        assertNotNull(fbUid);
        assertTrue(MidaLor.isPluginReady("Facebook"));
        assertEquals("true " + fbUid, connectState("Facebook"));
        // Logging in again while authenticated throws at once instead of reporting through a
        // listener.
        assertThrows(RaveAlreadyAuthenticatedException.class, () -> MidaLor.loginWith("Facebook", null));

        ok(l -> MidaLor.disconnectFrom("Facebook", l));
        // Disconnecting clears the Facebook id, the stored token and the plugin's readiness, and
        // the server then reports it as not connected.
        assertNull(MidaLor.getCurrentUser().getFacebookId());
        assertNull(RaveAuthentication.getCurrentTokenFrom("Facebook"));
        assertFalse(MidaLor.isPluginReady("Facebook"));
        assertTrue(connectState("Facebook").startsWith("false "));
        // The server's "nothing connected" (432) is no failure.
        ok(l -> MidaLor.disconnectFrom("Facebook", l));
    }

    @Test
    public void facebookPostsOnlyWithThePublishPermission() throws Exception {
        init(false);
        ok(l -> MidaLor.loginWith("Facebook", l));
        // The first post succeeds with the token from login; the token is then replaced by one
        // that has publish_actions in its declined list, and the same post returns an error.
        ok(l -> MidaLor.sharingManager.postToFacebook("New record", l));
        AccessToken token = AccessToken.getCurrentAccessToken();
        AccessToken.setCurrentAccessToken(new AccessToken(token.getToken(), "fbapp", token.getUserId(),
                List.of("public_profile"), List.of("publish_actions"), null, null, null, null, null));
        assertNotNull(call(l -> MidaLor.sharingManager.postToFacebook("New record", l)));

        // An invite may be sent without a listener.
        RaveSettings.set(RaveSettings.Facebook.AppInviteURL, "https://example.com/invite");
        ((RaveConnectPlugin) RaveAuthentication.getConnectPlugin("Facebook")).share(List.of(token.getUserId()), null, null, null);
    }

    @Test
    public void connectGoogleThroughItsSignInScreenThenDisconnect() throws Exception {
        // Automatic guest login is on, so connecting Google attaches it to the guest and makes the
        // user authenticated.
        init(true);
        Result<Object> connect = new Result<>();
        // connect::done stores the outcome, which connect.ok() checks after the proxied result is
        // handed back.
        MidaLor.connectTo("Google", connect::done);
        // Recreated while the sign-in screen is up, the proxy does not start it again.
        ActivityController<RaveUniversalActivity> universal = runUniversalActivity();
        // The proxy is recreated before its inner activity runs, so the result is delivered to the
        // new instance.
        universal.recreate();
        runProxiedActivity(universal.get());
        // The host's one request for a result is still the proxy, so recreating did not start the
        // flow again.
        assertEquals(RaveUniversalActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        connect.ok();
        assertNotNull(MidaLor.getCurrentUser().getGoogleId());
        assertTrue(MidaLor.isAuthenticated());
        assertTrue(MidaLor.isPluginReady("Google"));

        ok(l -> MidaLor.disconnectFrom("Google", l));
        assertNull(MidaLor.getCurrentUser().getGoogleId());
        assertFalse(MidaLor.isPluginReady("Google"));

        // An intent sender that can't be sent ends the proxy with a canceled result.
        List<String> results = new ArrayList<>();
        // The listener must be added before the failing start, or the canceled result would not be
        // recorded.
        RaveSceneContext.addProxyResultListener((code, result, data) -> results.add(code + " " + result));
        // An intent sender built from an empty intent; below, the proxy's shadow makes sending it
        // throw.
        PendingIntent sender = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        RaveSceneContext.startProxyIntentSenderForResult(activity, sender.getIntentSender(), 7, null, 0, 0, 0);
        ActivityController<RaveUniversalActivity> failing = Robolectric.buildActivity(RaveUniversalActivity.class, shadowOf(activity).getNextStartedActivity());
        shadowOf(failing.get()).setThrowIntentSenderException(true);
        failing.setup();
        // The listener gets the request code 7 and RESULT_CANCELED (0), so the list holds exactly
        // "7 0".
        assertEquals(List.of("7 " + Activity.RESULT_CANCELED), results);
        assertTrue(failing.get().isFinishing());
    }

    /** The phone book: one contact with an e-mail address. */
    public static final class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has one column, the e-mail address, with one contact in it.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.ADDRESS});
            cursor.addRow(new Object[] {"eve@example.com"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts connecting the Phonebook and answers the contacts permission request it makes. */
    private RaveException connectPhonebookAnswering(int grant) throws Exception {
        Result<Object> connect = new Result<>();
        MidaLor.connectTo("Phonebook", connect::done);
        Activity universal = runUniversalActivity().get();
        // The proxy must have asked for exactly the contacts read permission, and nothing else.
        ShadowActivity.PermissionsRequest request = shadowOf(universal).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        if (grant == PackageManager.PERMISSION_GRANTED) {
            // When the answer is a grant, the application's permission state is granted too, so it
            // matches the result passed in below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        universal.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant});
        // Blocks until the connect listener has answered; the error is null on success.
        RaveException error = connect.await().error;
        // The proxy finishes whether the permission was granted or denied.
        assertTrue(universal.isFinishing());
        return error;
    }

    @Test
    public void connectPhonebookWithTheContactsPermissionThenDisconnect() throws Exception {
        init(true);
        // A denied permission ends the connect with a canceled error and leaves the plugin not
        // ready.
        assertTrue(connectPhonebookAnswering(PackageManager.PERMISSION_DENIED) instanceof RaveCanceledException);
        assertFalse(MidaLor.isPluginReady("Phonebook"));

        // The provider is installed under the contacts authority only before the granted attempt,
        // so the friend sync has a contact to read.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        assertNull(connectPhonebookAnswering(PackageManager.PERMISSION_GRANTED));
        assertTrue(MidaLor.isPluginReady("Phonebook"));
        // The friends sync reads the phone book and sends it to the server.
        RaveConnectPlugin phonebook = (RaveConnectPlugin) RaveAuthentication.getConnectPlugin("Phonebook");
        // Phonebook is listed for automatic sync in init, so a sync date appears once the contacts
        // have been sent.
        await(() -> phonebook.getLastFriendsSyncDate() != null);

        ok(l -> MidaLor.disconnectFrom("Phonebook", l));
        assertFalse(MidaLor.isPluginReady("Phonebook"));
    }

    @Test
    public void accountConflictGoesThroughTheMergePolicy() throws Exception {
        init(true);
        ok(l -> MidaLor.loginWith("Facebook", l));
        String fbOwner = MidaLor.getCurrentUser().getRaveId();
        final String[] offered = new String[1];
        final boolean[] merge = new boolean[1];
        // The policy records the account it is offered and answers with merge[0], which starts as
        // false.
        MidaLor.setMergePolicy((other, decision) -> {
            offered[0] = other.getRaveId();
            decision.mergeDecision(merge[0]);
        });

        // A guest is merged into the account the Facebook user has, without asking.
        ok(MidaLor::logOut);
        // After logging out there is a guest again, and connecting Facebook moves it to the
        // account that already owns that Facebook user without calling the policy.
        ok(l -> MidaLor.connectTo("Facebook", l));
        assertEquals(fbOwner, MidaLor.getCurrentUser().getRaveId());
        assertNull(offered[0]);

        // An authenticated user is asked through the merge policy.
        ok(MidaLor::logOut);
        // Signing up and then signing in gives an authenticated e-mail account, the case in which
        // the policy is asked.
        ok(l -> MidaLor.authenticationManager.signUpWithEmail("cat@example.com", "pw", l));
        ok(l -> MidaLor.authenticationManager.signInWithEmail("cat@example.com", "pw", l));
        String cat = MidaLor.getCurrentUser().getRaveId();

        RaveException declined = call(l -> MidaLor.connectTo("Facebook", l));
        // With a refusal, the error's cause carries 442, the policy was offered the Facebook
        // owner's id, and the user keeps its own id with no Facebook id.
        assertEquals(442, ((RaveException) declined.getCause()).getErrorCode());
        assertEquals(fbOwner, offered[0]);
        assertEquals(cat, MidaLor.getCurrentUser().getRaveId());
        assertNull(MidaLor.getCurrentUser().getFacebookId());

        // When the policy accepts, the user becomes the Facebook owner's account, still
        // authenticated and now with a Facebook id.
        merge[0] = true;
        ok(l -> MidaLor.connectTo("Facebook", l));
        assertEquals(fbOwner, MidaLor.getCurrentUser().getRaveId());
        assertTrue(MidaLor.isAuthenticated());
        assertNotNull(MidaLor.getCurrentUser().getFacebookId());
    }
}
