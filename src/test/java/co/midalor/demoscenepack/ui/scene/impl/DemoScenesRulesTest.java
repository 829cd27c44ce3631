/*
 * Drives the demo's login, sign-up and account scenes through the static entry points in
 * RaveDemoStatics, finds their views by XML id through the kit, and checks which alert each input
 * produces. Each test calls initialize and, where it needs a session, waits for isLoggedIn before
 * showing a scene. tapAndExpectAlert clicks, waits for the dialog, checks its text and dismisses
 * it, so the next step starts with no dialog up. Expected messages come from kit.text, so the
 * assertions follow the string tables rather than literal wording.
 */
package co.midalor.demoscenepack.ui.scene.impl;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.SdkTestKit;
import co.midalor.unity.RaveDemoStatics;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The checks and error paths of the demo's login and sign-up screens, shown through the Unity
 * bridge against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoScenesRulesTest {
    /**
     * As a JUnit rule, the kit is set up and torn down around every test method.
     */
    @Rule
    public final SdkTestKit kit = SdkTestKit.unityHost();

    @Before
    public void start() throws Exception {
        // The login, reset and sign-up tests depend on this registered account: the
        // wrong-password, reset-sent and taken-address alerts all use its address.
        kit.otherUser("ann@example.com", "Ann");
    }

    /** Starts the SDK and the scene pack and shows the login screen. */
    private void showLogin() {
        initialize();
        // The scene is shown only once a session exists; the login test later expects that session
        // to still be a guest.
        await(MidaLor::isLoggedIn);
        RaveDemoStatics.RaveDemoShowLoginScene("Demo", "OnLogin", "login-1");
        // Lets queued work run so that the scene's views exist before kit.view looks them up.
        idle();
    }

    private void type(String xmlId, String text) {
        ((EditText) kit.view(xmlId)).setText(text);
    }

    private String text(String xmlId) {
        return ((EditText) kit.view(xmlId)).getText().toString();
    }

    /** Taps the button, expects the scene's alert with the message and closes it with OK. */
    private void tapAndExpectAlert(String button, String message) {
        kit.view(button).performClick();
        // Waits for the OK button as well as the dialog, since the click below would otherwise hit
        // a null view.
        await(() -> dialog() != null && dialogView("ok-button") != null);
        // The dialog's texts are the failure message, so a wrong alert shows what was actually
        // displayed.
        assertTrue(dialogTexts().toString(), dialogTexts().contains(message));
        dialogView("ok-button").performClick();
        idle();
    }

    @Test
    public void loginRefusesEmptyOrMalformedFieldsAndShowsTheServersRefusals() {
        showLogin();
        type("login-email-field", "");
        // The checks run in order (empty address, malformed address, empty password, short
        // password), and each alert is dismissed before the next field is filled.
        tapAndExpectAlert("login-button", kit.text("RSNoEmailErrorStr"));
        type("login-email-field", "ann@");
        tapAndExpectAlert("login-button", kit.text("RSEmailAddressErrorStr"));
        type("login-email-field", "ann@example.com");
        type("login-password-field", "");
        tapAndExpectAlert("login-button", kit.text("RSNoPasswordErrorStr"));
        type("login-password-field", "short");
        tapAndExpectAlert("login-button", kit.text("RSPasswordErrorStr"));
        // After a password refusal the password field is emptied, while the address field keeps
        // its text.
        assertEquals("", text("login-password-field"));

        type("login-password-field", "wrong-password");
        // A well-formed address and a long enough password reach the server, which refuses this
        // combination for the registered account.
        tapAndExpectAlert("login-button", kit.text("RSEmailAndPasswordCombinationErrorStr"));
        assertEquals("", text("login-password-field"));
        assertEquals("ann@example.com", text("login-email-field"));

        // No account for the address: closing the alert opens the sign-up screen.
        type("login-email-field", "nobody@example.com");
        type("login-password-field", "secret123");
        // Because no account has this address, closing the alert opens the sign-up scene; the user
        // stays a guest, and only one message has reached Unity.
        tapAndExpectAlert("login-button", kit.text("RSNoEmailExistsStr"));
        assertNotNull(kit.view("signup-scene"));
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertEquals(1, UnityPlayer.sentMessages.size());
    }

    @Test
    public void forgotPasswordSendsTheResetOrShowsWhyNot() {
        showLogin();
        type("login-email-field", "ann");
        // An address without an at sign gets the same refusal as on the login button.
        tapAndExpectAlert("forgot-password-button", kit.text("RSEmailAddressErrorStr"));
        type("login-email-field", "ann@example.com");
        tapAndExpectAlert("forgot-password-button", kit.text("RSForgotPasswordSentStr"));
        // Exactly one reset address was recorded, so the malformed attempt before it sent nothing.
        assertEquals(Collections.singletonList("ann@example.com"), kit.server.getPasswordResetEmails());
        // The server's refusal is shown as it words it.
        type("login-email-field", "nobody@example.com");
        // Here the expected text is the server's own wording, not a string-table entry.
        tapAndExpectAlert("forgot-password-button", "No account with this e-mail address");
    }

    @Test
    public void signUpChecksPasswordLengthConfirmationAndATakenEmail() {
        showLogin();
        kit.view("create-account-button").performClick();
        type("signup-email-field", "ann@example.com");
        // This seven-character password is refused, while the nine-character one below passes, so
        // the minimum length is above seven.
        type("signup-password1-field", "seven77");
        tapAndExpectAlert("signup-button", kit.text("RSPasswordErrorStr"));
        type("signup-password1-field", "secret123");
        type("signup-password2-field", "");
        tapAndExpectAlert("signup-button", kit.text("RSNoReenterPasswordErrorStr"));
        // Differs from the first password only in case, so the confirmation check is case
        // sensitive.
        type("signup-password2-field", "Secret123");
        tapAndExpectAlert("signup-button", kit.text("RSPasswordsMismatchErrorStr"));
        type("signup-password2-field", "secret123");
        // Every local check now passes, and the server refuses because start() registered this
        // address.
        tapAndExpectAlert("signup-button", kit.text("RSEmailIsTakenRegistrationErrorStr"));
        assertNotNull(kit.view("signup-scene"));
        assertTrue(MidaLor.isLoggedInAsGuest());
    }

    @Test
    public void accountSceneOpensInPortraitForASignedInUser() {
        // The account scene is shown with no interaction; the test checks that exactly one message
        // has reached Unity.
        initialize();
        await(MidaLor::isLoggedIn);
        RaveDemoStatics.RaveDemoShowAccountInfoScene("Demo", "OnAccount", "acct-1");
        idle();
        assertEquals(UnityPlayer.sentMessages.toString(), 1, UnityPlayer.sentMessages.size());
    }

    @Test
    @Config(qualifiers = "land")
    public void accountSceneButtonLogsInAsGuestWhenNobodyIsLoggedIn() {
        // Automatic guest login is pinned off before initialize, so the account scene opens with
        // nobody logged in, in landscape.
        pin(RaveSettings.General.AutoGuestLogin, "false");
        initialize();
        assertFalse(MidaLor.isLoggedIn());
        RaveDemoStatics.RaveDemoShowAccountInfoScene("Demo", "OnAccount", "acct-1");
        idle();
        kit.view("sign-out-button").performClick();
        // The message carries the callback object and method given to the scene, with the scene's
        // id as JSON.
        assertEquals("Demo.OnAccount({\"id\":\"acct-1\"})", message(1));
        // The guest login starts after the click and finishes later, hence the wait.
        await(MidaLor::isLoggedInAsGuest);
    }
}
