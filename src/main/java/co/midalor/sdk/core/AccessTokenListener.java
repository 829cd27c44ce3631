package co.midalor.sdk.core;

import co.midalor.sdk.RaveException;

/**
 * Receives the access token asked for through RaveUsers.fetchAccessToken, or the error that
 * prevented it.
 */
public interface AccessTokenListener {
    /**
     * @param accessToken the token, or null on error
     * @param exception null on success
     */
    void onComplete(String accessToken, RaveException exception);
}
