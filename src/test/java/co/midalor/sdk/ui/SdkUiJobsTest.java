/*
 * Runs under SdkTestKit.unityHost; before each test it initializes the SDK through the kit and
 * waits until it is logged in. latest idles the main looper before reading Robolectric's latest
 * AlertDialog, so dialogs posted to the looper are visible. The tests answer the message display's
 * dialogs and collect the answers, and stop and restart the host activity to see an unanswered
 * message return. They also cancel the progress display with a back press, and drive the
 * connect-friends controller through download and forget while recording its states.
 */
package co.midalor.sdk.ui;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.SdkTestKit;
import co.midalor.unity.RaveDemoStatics;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's displays as the demo has them after RaveDemoInitialize: the message display
 * (RaveDefaultMessageDisplay), the progress display (the scene pack's), and the connect-friends
 * controller, over MainActivity with the stand-in server answering.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkUiJobsTest {
    @Rule
    public final SdkTestKit kit = SdkTestKit.unityHost();

    @Before
    public void start() {
        initialize();
        // The wait makes every test start with a user already logged in.
        await(MidaLor::isLoggedIn);
    }

    private static AlertDialog latest() {
        // Idling first makes a dialog that was shown through a posted task exist before it is
        // fetched.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void messageDisplayAsksAndPassesOnTheAnswers() {
        RaveMessageDisplay display = MidaLor.getMessageDisplay();
        List<Object> answers = new ArrayList<Object>();
        // Title and message are keys; each assertion compares the shown text with kit.text of the
        // key.
        display.showConfirmationMessage("Account conflict", "RSAccountSwitchUser", answers::add);
        assertEquals(kit.text("Account conflict"), shadowOf(latest()).getTitle().toString());
        assertEquals(kit.text("RSAccountSwitchUser"), shadowOf(latest()).getMessage().toString());
        // The positive button gives true and the negative false. A list item click gives its index
        // (2), and the negative button of a positive/negative message gives 1, so the list ends as
        // [true, false, 2, 1].
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        display.showConfirmationMessage("Account conflict", "RSAccountSwitchUser", answers::add);
        latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        display.showConfirmationMessage("Account conflict", "Pick one", new CharSequence[] {"a", "b", "c"}, answers::add);
        shadowOf(latest()).clickOnItem(2);
        display.showPositiveNegativeMessage("Account conflict", "Move it?", new CharSequence[] {"Change", "Cancel"}, answers::add);
        latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The last answer may come through the looper, so it is idled before the list is checked.
        idle();
        assertEquals(Arrays.<Object>asList(true, false, 2, 1), answers);

        // showError titles the dialog with the Error key and shows the exception's message
        // unchanged.
        display.showError(new RaveException("The server is down"));
        assertEquals(kit.text("Error"), shadowOf(latest()).getTitle().toString());
        assertEquals("The server is down", shadowOf(latest()).getMessage().toString());
    }

    @Test
    public void messageDisplayShowsOneDialogAtATimeAndBringsItBackAfterAStop() {
        RaveMessageDisplay display = MidaLor.getMessageDisplay();
        display.showMessage("first");
        AlertDialog first = latest();
        // A second message replaces the first, which stops showing.
        display.showMessage("second");
        AlertDialog second = latest();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        // Unity's activity stops and starts again: the unanswered message comes back once.
        kit.controller.pause().stop();
        assertFalse(second.isShowing());
        kit.controller.restart().resume();
        AlertDialog back = latest();
        // The returned dialog is a new one carrying the same message. Once it is answered with the
        // positive button, another stop and restart brings nothing back, so the latest dialog is
        // still the answered one.
        assertNotSame(second, back);
        assertEquals("second", shadowOf(back).getMessage().toString());
        back.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        kit.controller.pause().stop();
        kit.controller.restart().resume();
        assertSame(back, latest());

        // Over a scene, a message goes to the scene's own alert.
        RaveDemoStatics.RaveDemoShowLoginScene("Demo", "OnLogin", "login-1");
        // Idling lets the scene appear before the message; dialogView and dialogTexts then find
        // the scene alert's ok-button and its text.
        idle();
        display.showMessage("RSForgotPasswordSentStr");
        assertNotNull(dialogView("ok-button"));
        assertTrue(dialogTexts().contains(kit.text("RSForgotPasswordSentStr")));
    }

    @Test
    public void progressDisplayCanBeCanceledOnlyWithACancelHandler() {
        RaveProgressDisplay progress = MidaLor.getProgress();
        boolean[] canceled = {false};
        // setMessage replaces the text shown by show, so the dialog's texts hold only the new
        // message.
        progress.show("Uploading picture...", () -> canceled[0] = true);
        progress.setMessage("Updating profile");
        assertEquals(Collections.singletonList("Updating profile"), dialogTexts());
        // With a cancel handler, a back press runs the handler and removes the dialog, so dialog()
        // then returns null.
        dialog().onBackPressed();
        idle();
        assertTrue(canceled[0]);
        assertNull(dialog());

        // With a null handler the back press is ignored, and the dialog stays until dismiss.
        progress.show("Signing in...", null);
        Dialog modal = dialog();
        modal.onBackPressed();
        idle();
        assertTrue(modal.isShowing());
        progress.dismiss();
        assertFalse(modal.isShowing());
    }

    @Test
    public void connectFriendsControllerDownloadsAndForgetsFacebookFriends() throws Exception {
        // The kit creates the email account on the server first, then the sign-in uses its
        // password.
        kit.otherUser("ann@example.com", "Ann");
        ok(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "secret123", l));
        RaveConnectFriendsController friends = new RaveConnectFriendsController("Facebook");
        List<RaveConnectFriendsController.RaveFindFriendsState> states = new ArrayList<>();
        // The controller's own readiness refresh can answer late and report a state again.
        friends.setFriendsObserver(s -> { if (states.isEmpty() || states.get(states.size() - 1) != s) states.add(s); });
        friends.attemptGetFriends();
        // getDownloaded turns true once the friends are fetched, and by then the Facebook plugin
        // is ready.
        await(friends::getDownloaded);
        assertTrue(MidaLor.isPluginReady("Facebook"));
        // Forgetting disconnects Facebook: the plugin stops being ready and the controller returns
        // to not downloaded.
        friends.attemptForgetFriends();
        // The disconnect's state reaches the controller after readiness turns false.
        await(() -> !friends.getDownloaded());
        assertFalse(MidaLor.isPluginReady("Facebook"));
        assertEquals(Arrays.asList(RaveConnectFriendsController.RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED,
                RaveConnectFriendsController.RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADING,
                RaveConnectFriendsController.RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED,
                RaveConnectFriendsController.RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED), states);
        // A connect controller's observer can be detached.
        new RaveConnectController("Facebook").setObserver(null);
    }
}
