/*
 * Tests the WebView bridge, which shows a page in an overlay on the Unity activity and reports
 * page events to a Unity object. setUp builds the activity and initialises the bridge with the
 * object and callback names seen in later messages. Each test finds the overlay's platform WebView
 * in the content view, drives its WebViewClient callbacks by hand, and checks the recorded
 * messages and the intents started.
 */
package com.galvarex.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private Activity activity;
    private WebView bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        bridge = new WebView();
        bridge.Initialise("WebObject", "OnClose", "OnLoaded", "OnError", false, 0.8f, 0.6f, "Close");
        // Runs the bridge's queued UI work so the overlay exists before each test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the type in pre-order, or null if there is
     * none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private android.webkit.WebView shownWebView() {
        return find(activity.findViewById(android.R.id.content), android.webkit.WebView.class);
    }

    @Test
    public void pageEventsAndCloseReachUnity() throws Exception {
        File page = new File(activity.getFilesDir(), "page.html");
        try (FileWriter writer = new FileWriter(page)) {
            writer.write("<html><body>Hello</body></html>");
        }
        String url = Uri.fromFile(page).toString();
        bridge.LoadWebsite(url);
        shadowOf(Looper.getMainLooper()).idle();

        android.webkit.WebView webView = shownWebView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page never loads under the test runner, so the client callbacks are called directly;
        // only the finish produces a message.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        assertTrue(bridge.HasSiteLoaded());
        // The description text is passed through as the OnError argument.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://missing.invalid/");

        // The first Button in the overlay is the close button; clicking it removes the overlay and
        // sends OnClose.
        find(activity.findViewById(android.R.id.content), Button.class).performClick();
        assertNull("the overlay is removed", shownWebView());
        assertEquals(Arrays.asList("WebObject.OnLoaded()", "WebObject.OnError(net::ERR_NAME_NOT_RESOLVED)", "WebObject.OnClose()"),
                UnityPlayer.sentMessages);
    }

    @Test
    public void linksOpenOutsideOnlyOnceThePageHasLoaded() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/next"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers an app for the view intent so that the link can be handed outside.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        android.webkit.WebView webView = shownWebView();

        // Before any page has finished loading, the bridge declines the link and leaves it to the
        // WebView.
        assertFalse(bridge.shouldOverrideUrlLoading(webView, "https://example.org/next"));
        bridge.onPageFinished(webView, "file:///first.html");
        assertTrue(bridge.shouldOverrideUrlLoading(webView, "https://example.org/next"));
        // After a page has finished, the link is opened as an ACTION_VIEW intent carrying the URL.
        assertEquals(Uri.parse("https://example.org/next"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
