/*
 * Stand-in for the Facebook SDK's FacebookException (the Facebook SDK and its sign-in service
 * can't be had here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    /** Creates an exception with a message. */
    public FacebookException(String message) {
        super(message);
    }
}
