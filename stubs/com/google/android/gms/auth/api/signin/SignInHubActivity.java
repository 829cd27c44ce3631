/*
 * Stand-in for Google Sign-In's sign-in screen (Google Sign-In and Play services can't be had
 * here). It shows nothing: it signs in at once with an account made from the server client id of
 * the request it was started with, keeps the account as the last signed-in one, and finishes with
 * RESULT_OK and the account in its result intent, for GoogleSignIn.getSignedInAccountFromIntent.
 * The account: id = the client id's String hash as an unsigned decimal,
 * ID token = "idtoken:" + client id + ":" + id, server auth code = "authcode:" + client id + ":" + id
 * (each only when requested).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String clientId = request.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID);
        String id = Long.toString(String.valueOf(clientId).hashCode() & 0xffffffffL);
        String idToken = request.getBooleanExtra(GoogleSignIn.EXTRA_ID_TOKEN_REQUESTED, false)
                ? "idtoken:" + clientId + ":" + id : null;
        String serverAuthCode = request.getBooleanExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE_REQUESTED, false)
                ? "authcode:" + clientId + ":" + id : null;
        GoogleSignIn.saveAccount(this, id, idToken);
        setResult(RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id)
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID_TOKEN, idToken)
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_SERVER_AUTH_CODE, serverAuthCode));
        finish();
    }
}
