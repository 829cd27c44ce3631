package com.galvarex.web;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * The views of a web overlay on the Unity activity: an android.webkit.WebView, whose page events
 * go to the given WebView bridge, and a close button that calls the bridge's onClick. Must be
 * used on the UI thread.
 */
public class WebViewContainer {
    static final String TAG = "WebViewContainer";
    private FrameLayout m_layout;
    private android.webkit.WebView m_webView;

    /**
     * Adds the overlay to the current Unity activity.
     * @param clientAndClickListener Receives the page events and the close button's click.
     * @param showFullScreen True to cover the whole screen; width and height are then ignored.
     * @param width Width as a fraction of the screen width (0 to 1).
     * @param height Height as a fraction of the screen height (0 to 1); the overlay is centred.
     * @param closeBtnTxt Text of the close button.
     */
    public WebViewContainer(WebView clientAndClickListener,
                            boolean showFullScreen,
                            float width,
                            float height,
                            String closeBtnTxt) {
        Activity activity = UnityPlayer.currentActivity;

        m_webView = new android.webkit.WebView(activity);
        m_webView.setWebViewClient(clientAndClickListener);

        Button closeButton = new Button(activity);
        closeButton.setText(closeBtnTxt);
        closeButton.setOnClickListener(clientAndClickListener);

        m_layout = new FrameLayout(activity);
        m_layout.addView(m_webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_layout.addView(closeButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        FrameLayout.LayoutParams layoutParams;
        if (showFullScreen) {
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            layoutParams = new FrameLayout.LayoutParams(
                    Math.round(metrics.widthPixels * width), Math.round(metrics.heightPixels * height),
                    Gravity.CENTER);
        }
        activity.addContentView(m_layout, layoutParams);
    }

    /**
     * Loads a page in the web view.
     */
    public void loadUrl(String url) {
        m_webView.loadUrl(url);
    }

    /**
     * Takes the overlay off the activity and frees the web view.
     */
    public void remove() {
        ViewGroup parent = (ViewGroup) m_layout.getParent();
        if (parent != null) {
            parent.removeView(m_layout);
        }
        m_webView.destroy();
    }

    /**
     * Shows or hides the overlay.
     */
    public void setVisible(boolean visible) {
        m_layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns JavaScript on or off for the pages loaded.
     */
    public void setJavaScriptEnabled(boolean enabled) {
        m_webView.getSettings().setJavaScriptEnabled(enabled);
    }
}
