/*
 * Stand-in for the Facebook SDK's AppLinkData (the Facebook SDK and its app-link service can't
 * be had here). There is no server to hold a deferred app link, so the fetch answers null.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Fetches the deferred app link of the install; the handler gets null at once. */
    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    /** The link's target URI. */
    public Uri getTargetUri() {
        return targetUri;
    }

    /** Receives the deferred app link. */
    public interface CompletionHandler {
        /** Called with the app link data, or null when there is none. */
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
