/*
 * Runs each demo job the way Unity calls it, through the static entry points of RaveDemoStatics,
 * with SdkTestKit.unityHost providing MainActivity and a server. Answers come in two forms. One is
 * what reached UnitySendMessage, read through message(n) for the n-th message and shaped as
 * object.method(json with the request id). The other is scene views, found by their XML ids.
 * Helpers initialize the SDK and wait for a login, sign in an email user the kit creates, and tell
 * whether a view exists and is visible. Flows that leave the app go through RaveUniversalActivity;
 * the tests build it from its started intents and answer its results by hand.
 */
package co.midalor.unity;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.midalor.demoscenepack.RaveDemoScenePack;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveUniversalActivity;
import co.midalor.sdk.SdkTestKit;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.xmlscene.util.XMLSceneUtils;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * The demo's jobs as Unity drives them through RaveDemoStatics, with MainActivity running and the
 * stand-in server answering; results are read from what reached UnitySendMessage and from the
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoBridgeJobsTest {
    @Rule
    public final SdkTestKit kit = SdkTestKit.unityHost();
    private void initialize() {
        // SdkTestKit.initialize is also static-imported, but is called qualified because an
        // unqualified call here would resolve to this method and recurse.
        SdkTestKit.initialize();
        await(MidaLor::isLoggedIn);
    }

    private void signIn(String email) throws Exception {
        // The kit first creates the account with password secret123; the sign-in then uses that
        // password through the authentication manager.
        kit.otherUser(email, "Ann");
        ok(l -> MidaLor.authenticationManager.signInWithEmail(email, "secret123", l));
    }

    private boolean shown(String xmlId) {
        View view = kit.view(xmlId);
        // A view missing from the tree counts as not shown, the same as one that is hidden or
        // gone.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void initializeStartsTheSdkAndTheScenePackAndAnswersUnity() {
        RaveDemoStatics.RaveDemoInitialize("Demo", "OnInit", "init-1");
        // Message 0 is the first one sent to Unity: the object and method names, with a JSON body
        // holding the request id.
        assertEquals("Demo.OnInit({\"id\":\"init-1\"})", message(0));
        assertTrue(RaveDemoScenePack.isScenePackInitialized());
        // The guest login follows initialization, so it is awaited rather than asserted at once.
        await(MidaLor::isLoggedInAsGuest);
    }

    @Test
    public void initializeReportsAFailedPreInitializationToUnity() {
        // With no current Unity activity the pre-initialization fails: the report carries an error
        // object after the id, and the SDK stays uninitialized.
        UnityPlayer.currentActivity = null;
        RaveDemoStatics.RaveDemoInitialize("Demo", "OnInit", "init-1");
        String message = message(0);
        assertTrue(message, message.startsWith("Demo.OnInit({\"id\":\"init-1\",\"error\":{"));
        assertFalse(MidaLor.isInitialized());
    }

    @Test
    public void loginSceneLogsInWithEmailAndPassword() throws Exception {
        kit.otherUser("ann@example.com", "Ann");
        initialize();
        RaveDemoStatics.RaveDemoShowLoginScene("Demo", "OnLogin", "login-1");
        // Idling lets the scene be shown before its fields are looked up.
        idle();
        ((EditText) kit.view("login-email-field")).setText("ann@example.com");
        ((EditText) kit.view("login-password-field")).setText("secret123");
        kit.view("login-button").performClick();
        // Read right after the click, the progress display shows "Signing in..."; by the later
        // checks the login is reported as message 1, and the scene and dialog are gone.
        assertEquals(Arrays.asList("Signing in..."), dialogTexts());
        assertEquals("Demo.OnLogin({\"id\":\"login-1\"})", message(1));
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("ann@example.com", MidaLor.getCurrentUser().getEmail());
        assertNull(kit.view("login-scene"));
        assertNull(dialog());
        TextView welcome = (TextView) XMLSceneUtils.findXMLViewById(ShadowToast.getLatestToast().getView(), "toast-label");
        // The welcome toast uses the display name the kit gave the account.
        assertEquals("Welcome back, Ann!", welcome.getText().toString());
        // Exactly two messages in all: the initialize report and a single login report.
        assertEquals("one login report", 2, UnityPlayer.sentMessages.size());
    }

    @Test
    public void loginSceneButtonsLogInWithFacebookAndGoogle() throws Exception {
        initialize();
        RaveDemoStatics.RaveDemoShowLoginScene("Demo", "OnLogin", "login-1");
        idle();
        kit.view("sign-in-with-facebook-widget").performClick();
        // The Facebook login is reported as message 1; the user then has a Facebook id and the
        // scene is closed.
        assertEquals("Demo.OnLogin({\"id\":\"login-1\"})", message(1));
        assertNotNull(MidaLor.getCurrentUser().getFacebookId());
        assertNull(kit.view("login-scene"));

        // Logging out returns to a guest before the second scene opens, so the Google login starts
        // from the same state.
        ok(MidaLor::logOut);
        await(MidaLor::isLoggedInAsGuest);
        RaveDemoStatics.RaveDemoShowLoginScene("Demo", "OnLogin", "login-2");
        idle();
        kit.view("sign-in-with-google-widget").performClick();
        // Google's sign-in screen (stand-in), started through RaveUniversalActivity.
        Activity universal = Robolectric.buildActivity(RaveUniversalActivity.class,
                shadowOf(kit.activity).getNextStartedActivity()).setup().get();
        // RaveUniversalActivity starts the sign-in for a result. The hub activity is built from
        // that intent, and its result code and intent are handed back, which completes the login
        // reported as message 2.
        ShadowActivity.IntentForResult signIn = shadowOf(universal).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        shadowOf(universal).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertEquals("Demo.OnLogin({\"id\":\"login-2\"})", message(2));
        assertNotNull(MidaLor.getCurrentUser().getGoogleId());
        assertTrue(MidaLor.isAuthenticated());
    }

    @Test
    public void signUpSceneCreatesTheAccountAndSignsIn() {
        initialize();
        RaveDemoStatics.RaveDemoShowLoginScene("Demo", "OnLogin", "login-1");
        idle();
        // The create-account button opens the sign-up scene; after a successful sign-up neither it
        // nor the login scene is left.
        kit.view("create-account-button").performClick();
        ((EditText) kit.view("signup-email-field")).setText("bob@example.com");
        ((EditText) kit.view("signup-password1-field")).setText("secret123");
        ((EditText) kit.view("signup-password2-field")).setText("secret123");
        kit.view("signup-button").performClick();
        // Sign-up reports under the login scene's request id, since that scene opened it.
        assertEquals("Demo.OnLogin({\"id\":\"login-1\"})", message(1));
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("bob@example.com", MidaLor.getCurrentUser().getEmail());
        assertNull(kit.view("signup-scene"));
        assertNull(kit.view("login-scene"));
    }

    @Test
    @Config(qualifiers = "land")
    public void accountInfoSceneShowsTheUserAndChangesThePicture() throws Exception {
        initialize();
        signIn("ann@example.com");
        RaveDemoStatics.RaveDemoShowAccountInfoScene("Demo", "OnAccount", "acct-1");
        idle();
        assertEquals("Ann", ((TextView) kit.view("display-name-label")).getText().toString());

        // Two pictures in turn: each is uploaded, shown on the screen and served by the server.
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            kit.view("add-picture-button").performClick();
            // The picture button starts RaveUniversalActivity, which, once built from that intent,
            // starts a pick for a result; the test answers it with a file URI.
            Intent proxy = shadowOf(kit.activity).getNextStartedActivity();
            Activity universal = Robolectric.buildActivity(RaveUniversalActivity.class, proxy).setup().get();
            ShadowActivity.IntentForResult pick = shadowOf(universal).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            File picture = File.createTempFile("picked", ".png");
            // The 16×16 bitmap is filled with one colour, so its centre pixel keeps that colour
            // through any scaling or compression.
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(universal).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            ImageView shown = kit.view("primary-profile-picture-view");
            // The screen updates asynchronously. The wait holds until the shown bitmap's centre
            // matches this round's colour, so the first picture cannot satisfy the second round.
            await(() -> shown.getDrawable() instanceof BitmapDrawable && centre(((BitmapDrawable) shown.getDrawable()).getBitmap()) == color);
            // After the upload, the user's picture URL is served by the local server and decodes
            // to the same colour.
            try (InputStream served = new URL(MidaLor.getCurrentUser().getPictureURL()).openStream()) {
                assertEquals(color, centre(BitmapFactory.decodeStream(served)));
            }
        }
    }

    /** The centre pixel, each channel rounded to 0 or 255 (JPEG moves them a little). */
    private static int centre(Bitmap bitmap) {
        // Integer division by 128 maps 0–127 to 0 and 128–255 to 1, and multiplying by 255
        // restores full range: a pixel of (250, 6, 3) becomes (255, 0, 0), equal to Color.RED.
        int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.rgb(Color.red(p) / 128 * 255, Color.green(p) / 128 * 255, Color.blue(p) / 128 * 255);
    }

    @Test
    @Config(qualifiers = "land")
    public void accountInfoSceneTogglesFacebookAndSignsOutToAGuest() throws Exception {
        initialize();
        signIn("ann@example.com");
        // Ann's id is kept so that the later guest can be shown to be a different user.
        String annId = MidaLor.getCurrentUser().getRaveId();
        RaveDemoStatics.RaveDemoShowAccountInfoScene("Demo", "OnAccount", "acct-1");
        idle();
        assertTrue(shown("connect-view-Facebook"));
        // Connecting replaces the connect view with the disconnect view once Facebook is ready;
        // disconnecting reverses both.
        kit.view("connect-view-Facebook").performClick();
        await(() -> shown("disconnect-view-Facebook"));
        assertFalse(shown("connect-view-Facebook"));
        assertTrue(MidaLor.isPluginReady("Facebook"));
        kit.view("disconnect-view-Facebook").performClick();
        await(() -> !MidaLor.isPluginReady("Facebook"));
        assertTrue(shown("connect-view-Facebook"));
        assertFalse(shown("disconnect-view-Facebook"));

        // Signing out closes the scene and reports to Unity as message 1.
        kit.view("sign-out-button").performClick();
        assertEquals("Demo.OnAccount({\"id\":\"acct-1\"})", message(1));
        assertNull(kit.view("account-info-scene"));
        // Signed out, the SDK goes on with a new guest (RaveAutoGuestLogin in config.json).
        await(() -> MidaLor.isLoggedInAsGuest() && !annId.equals(MidaLor.getCurrentUser().getRaveId()));
    }

    @Test
    @Config(qualifiers = "land")
    public void mergeDecisionSceneOnAnAccountConflictCancelsOrMerges() throws Exception {
        initialize();
        // Another player owns the Facebook account the stand-in signs in with (its user id is the
        // unsigned String hash of the app id, see com.facebook.login.LoginManager).
        String appId = "100000000000001";
        // hashCode is an int; the mask turns it into its unsigned value as a long, so a hash of -1
        // becomes 4294967295.
        String fbUid = Long.toString(appId.hashCode() & 0xffffffffL);
        // A separate user registers with that Facebook token first, so Ann's connect meets an
        // account already linked to it.
        kit.new User().call("POST", "auth/register/facebook", new JSONObject("{\"facebook\":{\"token\":\"fbtoken:" + appId + ":" + fbUid + ":email\"}}"));
        signIn("ann@example.com");
        String annId = MidaLor.getCurrentUser().getRaveId();
        RaveDemoStatics.RaveDemoShowAccountInfoScene("Demo", "OnAccount", "acct-1");
        idle();

        kit.view("connect-view-Facebook").performClick();
        // The conflict opens the merge decision scene with Ann's email; the other account has no
        // email, so its label is empty.
        await(() -> kit.view("merge-decision-scene") != null);
        assertEquals("ann@example.com", ((TextView) kit.view("current-user-email")).getText().toString());
        assertEquals("", ((TextView) kit.view("other-user-email")).getText().toString());
        // Cancel keeps Ann as the current user and leaves Facebook unconnected.
        kit.view("cancel-button").performClick();
        await(() -> kit.view("merge-decision-scene") == null && shown("connect-view-Facebook"));
        assertEquals(annId, MidaLor.getCurrentUser().getRaveId());
        assertFalse(MidaLor.isPluginReady("Facebook"));

        kit.view("connect-view-Facebook").performClick();
        await(() -> kit.view("merge-decision-scene") != null);
        // Merging makes the Facebook account's owner the current user, whose Rave id differs from
        // Ann's.
        kit.view("merge-button").performClick();
        await(() -> MidaLor.getCurrentUser() != null && fbUid.equals(MidaLor.getCurrentUser().getFacebookId()));
        assertNotEquals(annId, MidaLor.getCurrentUser().getRaveId());
        await(() -> shown("disconnect-view-Facebook"));
    }

    @Test
    public void crossAppLoginPromptsAndReportsEachAnswer() {
        initialize();
        // With the opt-out off, each check shows the permission prompt, and either button,
        // negative then positive, ends in a report carrying its request id.
        RaveAuthentication.setCALOptOut(false);
        RaveDemoStatics.MidaLorCheckCrossAppLogin("Demo", "OnCAL", "cal-1");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(kit.text("RSPermissionPrompt1"), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("Demo.OnCAL({\"id\":\"cal-1\"})", message(1));

        RaveDemoStatics.MidaLorCheckCrossAppLogin("Demo", "OnCAL", "cal-2");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Demo.OnCAL({\"id\":\"cal-2\"})", message(2));

        // Opted out: an explanation at most once per reminder period; "Learn more" opens the link.
        RaveAuthentication.setCALOptOut(true);
        RaveDemoStatics.MidaLorCheckCrossAppLogin("Demo", "OnCAL", "cal-3");
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(kit.text("RSPermissionDeniedExplanation"), shadowOf(explanation).getMessage().toString());
        // The explanation's negative button reports to Unity and starts an activity for the demo's
        // link.
        explanation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("Demo.OnCAL({\"id\":\"cal-3\"})", message(3));
        assertEquals(Uri.parse("http://www.demo-vendor.example"), shadowOf(kit.activity).getNextStartedActivity().getData());
        // A second check within the reminder period shows no new explanation. The latest dialog is
        // the same one, and four messages means init plus cal-1 to cal-3, with no report for
        // cal-4.
        RaveDemoStatics.MidaLorCheckCrossAppLogin("Demo", "OnCAL", "cal-4");
        idle();
        assertSame(explanation, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(4, UnityPlayer.sentMessages.size());
    }
}
