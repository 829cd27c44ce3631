/*
 * Bridges a Unity game and an Android web view: each public control method posts its work onto the
 * activity's UI thread to create, load, show, hide, switch JavaScript on or off in, or tear down a
 * WebViewContainer. The same object is the page's WebViewClient and the close button's click
 * listener, so page events and the close tap go back to Unity through UnitySendMessage, using the
 * object and method names stored by Initialise. Initialise must come first; while the container is
 * absent (not yet built, failed to build, or removed), the other UI calls do nothing. The
 * hasLoaded flag, set by page callbacks, decides whether link taps stay in the view.
 */
package com.galvarex.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class WebView extends WebViewClient implements View.OnClickListener {
    static final String TAG = "WebView";
    private WebViewContainer m_webViewContainer;

    /**
     * Unity target object name; the three fields below are method names on that object, one for
     * each event sent back.
     */
    private String m_messageObject;
    private String m_onCloseMessage;
    private String m_onLoadedMessage;
    private String m_onErrorMessage;

    /**
     * Cleared when any page starts and set when it finishes, so it describes only the latest
     * navigation.
     */
    private boolean hasLoaded = false;

    public boolean Initialise(String _messageObject,
                              String _closeMessage,
                              String _loadedMessage,
                              String _errorMessage,
                              final boolean showFullScreen,
                              final float width,
                              final float height,
                              final String closeBtnTxt) {
        Log.d(TAG, "Initialise");

        m_messageObject = _messageObject;
        m_onCloseMessage = _closeMessage;
        m_onLoadedMessage = _loadedMessage;
        m_onErrorMessage = _errorMessage;

        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        try {
                            // Exceptions are only logged, so a failed construction leaves
                            // m_webViewContainer null and every later call skips silently.
                            m_webViewContainer = new WebViewContainer(WebView.this,showFullScreen,width,height,closeBtnTxt);
                        } catch (Exception ex) {
                            Log.d(TAG, Log.getStackTraceString(ex));
                        }
                    }
                });
        // Returns true once the task is posted, before the container exists and even if building
        // it fails.
        return true;
    }

    public void LoadWebsite(final String siteUrl) {
        Log.d(TAG, "LoadWebsite");

        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        try {
                            if (m_webViewContainer != null) {
                                m_webViewContainer.loadUrl(siteUrl);
                            }
                        } catch (Exception ex) {
                            Log.d(TAG, Log.getStackTraceString(ex));
                        }
                    }
                });
    }

    public void remove() {
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        if(m_webViewContainer != null) {
                            m_webViewContainer.remove();
                            // Nulling the field turns later calls into no-ops until Initialise
                            // builds a new container.
                            m_webViewContainer = null;
                        }
                    }
                });
    }

    public boolean HasSiteLoaded() {
        return hasLoaded;
    }

    public void SetVisible(final boolean visible) {
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        if(m_webViewContainer != null) {
                            m_webViewContainer.setVisible(visible);
                        }
                    }
                });
    }

    public void SetJavaScriptEnabled(final boolean active) {
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        if(m_webViewContainer != null) {
                            m_webViewContainer.setJavaScriptEnabled(active);
                        }
                    }
                });
    }

    /* Callbacks */
    public void onClick(View v) {
        // Tears the view down before telling Unity, which receives an empty argument string.
        remove();
        UnityPlayer.UnitySendMessage(m_messageObject, m_onCloseMessage, "");
    }

    /* WebViewClient */
    public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String url) {
        // Before the first page finishes, navigations such as redirects of the initial load stay
        // inside the web view; afterwards every link is handed to another app through ACTION_VIEW.
        if (!HasSiteLoaded()) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // If no installed activity handles the URL, nothing opens, yet returning true still blocks
        // the navigation in the view.
        if (intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
            UnityPlayer.currentActivity.startActivity(intent);
        }
        return true;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        Log.d(TAG, "onPageStarted");
        super.onPageStarted(view, url, favicon);
        hasLoaded = false;
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        Log.d(TAG, "onPageFinished");
        super.onPageFinished(view, url);
        // Set before notifying Unity, so a HasSiteLoaded call made in response to the message
        // already sees true.
        hasLoaded = true;
        UnityPlayer.UnitySendMessage(m_messageObject, m_onLoadedMessage, "");
    }

    @Override
    public void onLoadResource(android.webkit.WebView _view,String _url) {
        Log.d(TAG, "onLoadResource");
        super.onLoadResource(_view,_url);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        Log.d(TAG, "onReceivedError: " + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The error text becomes the message argument; hasLoaded is left unchanged here.
        UnityPlayer.UnitySendMessage(m_messageObject, m_onErrorMessage, description);
    }
}
