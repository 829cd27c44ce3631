/*
 * Stand-in for Google Play services' ConnectionResult (Google Sign-In and Play services can't be
 * had here): the result code the callers compare with.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    /** Play services are available. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
