/*
 * Stand-in for Google Sign-In's GoogleSignInClient (Google Sign-In and Play services can't be had
 * here). Its sign-in intent opens the stand-in SignInHubActivity with the request; sign-out forgets
 * the signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The intent that signs the user in; its result goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN_REQUESTED, options.idTokenRequested)
                .putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE_REQUESTED, options.serverAuthCodeRequested);
    }

    /** Signs the user out; the task is complete when returned. */
    public Task<Void> signOut() {
        GoogleSignIn.forgetAccount(context);
        return Tasks.forResult(null);
    }
}
