package co.midalor.sdk.ui.scenes;

import co.midalor.sdk.RaveException;

/**
 * Told once when a login scene completes.
 */
public interface LoginSceneListener {

    /**
     * @param loggedInAsGuest true when the user is a guest after the scene
     * @param signingUp true when the user went on to sign up
     * @param providerName the plugin the user logged in with (e.g. "Facebook"), or null
     * @param wasInterrupted true when the scene closed before the user finished it
     * @param exception the error the scene ended with, or null
     */
    void onSceneComplete(boolean loggedInAsGuest, boolean signingUp, String providerName, boolean wasInterrupted,
            RaveException exception);
}
