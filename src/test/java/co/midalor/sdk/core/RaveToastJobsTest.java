/*
 * Drives RaveToast and reads the shown toasts back through Robolectric's ShadowToast. After each
 * show the main looper is idled, so the work posted to it runs and the toast is recorded. The test
 * covers a plain toast, a welcome for a guest without a display name, the text welcome after a
 * display name is pushed, and the widget welcome, whose text the recursive text helper collects
 * from the view.
 */
package co.midalor.sdk.core;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.sdk.SdkTestKit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * RaveToast jobs: a plain toast, and the welcome toast for the current user (personalized text,
 * or the welcome-back widget).
 */
@RunWith(RobolectricTestRunner.class)
public class RaveToastJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final SdkTestKit kit = SdkTestKit.guest();

    @Before
    public void start() throws Exception {
        // The implementation is reset to null before each test, so no setting from an earlier test
        // carries over.
        RaveToast.setImplementation(null);
    }

    @Test
    public void toastAndWelcomeToasts() throws Exception {
        RaveToast.showToast(app, "Saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // A guest without a display name gets no welcome.
        RaveToast.showWelcomeToast(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at one, the plain toast, because no welcome was shown.
        assertEquals(1, ShadowToast.shownToastCount());

        RaveUsersManager.RaveUserChanges changes = new RaveUsersManager.RaveUserChanges();
        changes.setDisplayName("Neo");
        ok(l -> RaveUsers.pushUserChanges(changes, l));
        RaveToast.showWelcomeToast(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Welcome back, Neo", ShadowToast.getTextOfLatestToast());

        RaveToast.showWelcomeToast(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Three toasts have now been shown: the plain one, the text welcome and the widget
        // welcome. The widget's text is in its view, so the helper searches the view for the name.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(text(ShadowToast.getLatestToast().getView()).contains("Neo"));
    }

    /** The texts of the view's TextViews, joined. */
    private static String text(View view) {
        // A TextView ends the recursion. A group appends each child's text followed by a bar, so a
        // group with labels A and B yields "A|B|". Any other view yields an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return all.toString();
    }
}
