/*
 * Stand-in for the Facebook SDK's LoginManager (the Facebook SDK and its sign-in service can't
 * be had here). A login shows nothing and succeeds at once: the new token is made from the
 * application id and the permissions, it becomes the current token and goes to the registered
 * callback. The user id is made from the application id, so it stays the same across logins:
 * user id = the application id's String hash as an unsigned decimal, and
 * token = "fbtoken:" + application id + ":" + user id + ":" + the granted permissions, sorted and
 * comma-joined. The granted permissions are those of the current token plus the requested ones.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    /** The login manager. */
    public static LoginManager getInstance() {
        return instance;
    }

    /** Sets the callback that gets the login results; null removes it. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Logs in with read permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    /** Logs in with publish permissions. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    /** Logs in again to resolve a login error of a Graph response. */
    public void resolveError(Activity activity, GraphResponse response) {
        logIn(Collections.<String>emptySet());
    }

    /** Logs out: there is no current token afterwards. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        TreeSet<String> granted = new TreeSet<String>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null) {
            granted.addAll(current.getPermissions());
        }
        String appId = FacebookSdk.getApplicationId();
        String userId = Long.toString(String.valueOf(appId).hashCode() & 0xffffffffL);
        String token = "fbtoken:" + appId + ":" + userId + ":" + String.join(",", granted);
        AccessToken accessToken = new AccessToken(token, appId, userId, granted, null, null, null, null, null, null);
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
