/*
 * Stand-in for the Facebook SDK's GraphResponse (the Facebook SDK and its Graph service can't be
 * had here): the outcome of a Graph request.
 */
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    /** The request's error, or null when it succeeded. */
    public FacebookRequestError getError() {
        return error;
    }
}
