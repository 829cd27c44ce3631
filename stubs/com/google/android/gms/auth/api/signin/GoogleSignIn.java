/*
 * Stand-in for Google Sign-In's GoogleSignIn (Google Sign-In and Play services can't be had
 * here). Signing in happens in the stand-in SignInHubActivity; this reads its result, and the
 * last signed-in id and ID token, which are kept in the shared preferences file
 * "com.google.android.gms.signin" until sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.SERVER_CLIENT_ID";
    static final String EXTRA_ID_TOKEN_REQUESTED = "com.google.android.gms.auth.api.signin.ID_TOKEN_REQUESTED";
    static final String EXTRA_SERVER_AUTH_CODE_REQUESTED = "com.google.android.gms.auth.api.signin.SERVER_AUTH_CODE_REQUESTED";
    static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.api.signin.ACCOUNT_ID";
    static final String EXTRA_ACCOUNT_ID_TOKEN = "com.google.android.gms.auth.api.signin.ACCOUNT_ID_TOKEN";
    static final String EXTRA_ACCOUNT_SERVER_AUTH_CODE = "com.google.android.gms.auth.api.signin.ACCOUNT_SERVER_AUTH_CODE";

    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS_NAME = "com.google.android.gms.signin";
    private static final String PREF_ID = "id";
    private static final String PREF_ID_TOKEN = "idToken";

    private GoogleSignIn() {
    }

    /** A client that signs in with the given options. */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account signed in last, or null when no one is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_ID, null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getString(PREF_ID_TOKEN, null), null);
    }

    /**
     * The account of a sign-in result. It fails with an ApiException of status INTERNAL_ERROR when
     * there is no result intent, and of status SIGN_IN_CANCELLED (12501) when it holds no account
     * (the sign-in screen was left without signing in).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(CommonStatusCodes.INTERNAL_ERROR, "INTERNAL_ERROR"));
        }
        String id = data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED"));
        }
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ACCOUNT_ID_TOKEN),
                data.getStringExtra(EXTRA_ACCOUNT_SERVER_AUTH_CODE)));
    }

    static void saveAccount(Context context, String id, String idToken) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREF_ID, id).putString(PREF_ID_TOKEN, idToken).apply();
    }

    static void forgetAccount(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
