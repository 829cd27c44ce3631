package co.midalor.sdk.login;

import co.midalor.sdk.RaveException;

/**
 * Told whenever the current user logs in (a restored, guest, cross-app or plugin login) or logs
 * out. Set it with MidaLor.setLoginListener, before or after initialization.
 */
public interface RaveLoginStatusListener {

    /**
     * The login states reported to the listener.
     */
    enum RaveLoginStatus {
        LOGGED_IN,
        LOGGED_OUT
    }

    /**
     * @param status the new login status
     * @param exception the error that came with the change, or null
     */
    void onLoginStatusChanged(RaveLoginStatus status, RaveException exception);
}
