/*
 * Stand-in for Google Play services' GoogleApiAvailability (Google Sign-In and Play services
 * can't be had here). The stand-ins are always there, so the answer is always SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    /** The availability checker. */
    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** Whether Play services can be used: ConnectionResult.SUCCESS. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
