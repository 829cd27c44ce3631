/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (Google Sign-In and Play services can't be
 * had here): a signed-in user's id, ID token and server auth code.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private static final String ACCOUNT_TYPE = "com.google";

    private final String id;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String idToken, String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    /** The user's Google id. */
    public String getId() {
        return id;
    }

    /** The ID token, or null when none was requested. */
    public String getIdToken() {
        return idToken;
    }

    /** The server auth code, or null when none was requested. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }

    /** The Android account of the user: named by the user's id here, as there is no e-mail. */
    public Account getAccount() {
        return new Account(id, ACCOUNT_TYPE);
    }
}
