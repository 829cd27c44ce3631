/*
 * Stand-in for the Facebook SDK's FacebookSdk (the Facebook SDK and its sign-in service can't be
 * had here). It keeps the application id and initialises at once, with no network; as in the
 * SDK, initialising without an application id fails. The current token and token trackers
 * belong to one application object.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    /** Sets the Facebook application id. */
    public static void setApplicationId(String appId) {
        applicationId = appId;
    }

    /** The Facebook application id. */
    public static String getApplicationId() {
        return applicationId;
    }

    /** Turns on a kind of logging. The stand-in logs nothing, so it is not kept. */
    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    /** Whether sdkInitialize has run. */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Initialises the SDK and then calls the callback, if one is given.
     *
     * @throws FacebookException when no application id was set
     */
    public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before initializing the sdk.");
        }
        // Another application object is another run of the app (as each test is under Robolectric):
        // the current token and trackers of the last run don't carry over.
        if (applicationContext != FacebookSdk.applicationContext) {
            FacebookSdk.applicationContext = applicationContext;
            AccessToken.forgetCurrentAccessToken();
        }
        initialized = true;
        if (callback != null) {
            callback.onInitialized();
        }
    }

    /** Told when the SDK has initialised. */
    public interface InitializeCallback {
        /** Called once the SDK is initialised. */
        void onInitialized();
    }
}
