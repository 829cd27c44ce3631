/*
 * Stand-in for the Facebook SDK's AppEventsLogger (the Facebook SDK and its app-events service
 * can't be had here). No events are sent.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    /** Reports that the app was activated; does nothing here. */
    public static void activateApp(Context context) {
    }
}
