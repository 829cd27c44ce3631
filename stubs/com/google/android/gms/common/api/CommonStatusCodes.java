/*
 * Stand-in for Google Play services' CommonStatusCodes (Google Sign-In and Play services can't be
 * had here): the status codes used here, with Play services' values.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    /** A network error occurred. */
    public static final int NETWORK_ERROR = 7;
    /** An internal error occurred. */
    public static final int INTERNAL_ERROR = 8;

    protected CommonStatusCodes() {
    }
}
