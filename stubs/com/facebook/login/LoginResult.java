/*
 * Stand-in for the Facebook SDK's LoginResult (the Facebook SDK and its sign-in service can't be
 * had here): the token a login gave.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** The token the login gave. */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
