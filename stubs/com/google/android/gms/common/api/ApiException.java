/*
 * Stand-in for Google Play services' ApiException (Google Sign-In and Play services can't be had
 * here): a failed call with its status code.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    /** Creates an exception for a status code and its message. */
    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + statusMessage);
        this.statusCode = statusCode;
    }

    /** The status code of the failure. */
    public int getStatusCode() {
        return statusCode;
    }
}
