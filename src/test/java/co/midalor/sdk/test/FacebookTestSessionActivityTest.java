/*
 * Drives FacebookTestSessionActivity under Robolectric, with SdkTestKit as a rule. startScreen
 * sets the Facebook application id and read permissions, then builds the activity. find walks the
 * view tree for a TextView with an exact text, which is how buttons and the status line are
 * located by their captions. One test clicks special, normal and clear in turn and checks the
 * status text and tokens after each; the other creates a normal session, registers the Facebook
 * connect plugin, starts MainActivity and the SDK, and expects to be signed in as that Facebook
 * user.
 */
package co.midalor.sdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.SdkTestKit;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.unity.MainActivity;

import com.facebook.AccessToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The Facebook session test screen: its buttons create a normal and a special session through the
 * Facebook stand-in, the status line shows them, and clearing removes both; the SDK's start logs in
 * with a normal session it finds.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTestSessionActivityTest {

    @Rule
    public final SdkTestKit kit = new SdkTestKit();

    private FacebookTestSessionActivity startScreen() {
        // The "fbapp" id reappears in the special token's prefix checked later, and the two
        // permissions make up the normal session's permission set.
        RaveSettings.set(RaveSettings.Facebook.ApplicationId, "fbapp");
        RaveSettings.set(RaveSettings.Facebook.ReadPermissions, "public_profile, email");
        return Robolectric.buildActivity(FacebookTestSessionActivity.class).setup().get();
    }

    /** The view showing exactly this text, searched depth first. */
    private static TextView find(View view, String text) {
        // contentEquals compares with any CharSequence, so styled text still matches on its
        // characters alone. The first match in depth-first order is returned, or null if none
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void createsShowsAndClearsSessions() {
        FacebookTestSessionActivity screen = startScreen();
        View root = screen.findViewById(android.R.id.content);
        // The status view is found once by its first caption; later checks read that same view as
        // its text changes.
        TextView status = find(root, "No Session Found");
        assertNotNull(status);

        find(root, "Create Special Session").performClick();
        assertEquals("Special Session Exists", status.getText().toString());
        assertNull(AccessToken.getCurrentAccessToken());
        // A special session leaves the current AccessToken null. Its token is read from the
        // screen, and only its first 14 characters, "fbtoken:fbapp:", are compared.
        assertEquals("fbtoken:fbapp:", FacebookTestSessionActivity.getSpecialFacebookToken(screen).substring(0, 14));

        find(root, "Create Normal Session").performClick();
        assertEquals("Special and Default Session Exists", status.getText().toString());
        // The permissions are compared as sets, so their order in "public_profile, email" does not
        // matter.
        assertEquals(Set.of("email", "public_profile"), new HashSet<>(AccessToken.getCurrentAccessToken().getPermissions()));

        find(root, "Clear Session").performClick();
        assertEquals("No Session Found", status.getText().toString());
        assertNull(FacebookTestSessionActivity.getSpecialFacebookToken(screen));
    }

    @Test
    public void theSdkLogsInWithANormalSessionAtItsStart() throws Exception {
        // createSession(false) makes the normal session, the kind the start-up login uses; the
        // screen is built only to create it.
        startScreen().createSession(false);
        RaveAuthentication.registerConnectPlugin("Facebook");
        Robolectric.buildActivity(MainActivity.class).setup();
        // kit.start takes extra config entries as a JSON fragment; here the read permissions are
        // public_profile alone.
        kit.start("\"RaveSettings.Facebook.ApplicationId\":\"fbapp\","
                + "\"RaveSettings.Facebook.ReadPermissions\":\"public_profile\"");
        assertTrue(MidaLor.isAuthenticated());
        // The SDK user's Facebook id must equal the user id of the token created above.
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), MidaLor.getCurrentUser().getFacebookId());
    }
}
