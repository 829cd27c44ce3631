/*
 * Stand-in for the Facebook SDK's FacebookRequestError (the Facebook SDK and its sign-in service
 * can't be had here): the error of a Graph request, with its category.
 */
package com.facebook;

public final class FacebookRequestError {
    /** How an error can be recovered from. */
    public enum Category {
        /** The user has to log in again. */
        LOGIN_RECOVERABLE,
        /** Anything else. */
        OTHER
    }

    private final Category category;
    private final FacebookException exception;

    FacebookRequestError(Category category, String message) {
        this.category = category;
        this.exception = new FacebookException(message);
    }

    /** The error's category. */
    public Category getCategory() {
        return category;
    }

    /** The error as an exception. */
    public FacebookException getException() {
        return exception;
    }
}
