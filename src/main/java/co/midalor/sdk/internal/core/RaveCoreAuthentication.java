package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.core.auth.RavePluginPersistenceManager;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.login.RaveLoginStatusListener;

/**
 * The SDK-internal part of the authentication manager, reached by casting
 * MidaLor.authenticationManager.
 */
public interface RaveCoreAuthentication {

    /**
     * Picks the temporary Rave id used until the login chain has saved a user.
     */
    void initVolatileRaveId();

    /**
     * @return the temporary Rave id while the login chain runs, otherwise the saved one
     */
    String getVolatileRaveId();

    /**
     * @return whether a user (guest included) is saved
     */
    boolean isLoggedIn();

    /**
     * @return whether there is no user or the user is a guest
     */
    boolean isAnonymous();

    /**
     * Runs the login chain from cross-app login; ignored until initialization has finished.
     */
    void onStart(RaveCompletionListener listener);

    /**
     * @return the store of the plugins' tokens and data
     */
    RavePluginPersistenceManager getPluginPersistenceManager();

    /**
     * Tells the login status listener about a login or logout.
     */
    void fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus status, RaveException exception);

    /**
     * @return the saved user's ids, names, session and state
     */
    RaveMetaUser getMetaUser();

    /**
     * Records new data of the current user, firing a login when the user just logged in.
     */
    void onUserUpdated(User user, RaveCompletionListener listener);

    /**
     * Registers this device, with its push notifications id, for the current user.
     */
    void registerDeviceId(String pushNotificationsId, RaveCompletionListener listener);

    /**
     * Makes sure the plugin holds a token, asking for a new one when it has none.
     */
    void acquireToken(RaveConnectPlugin plugin, RaveCompletionListener listener);

    /**
     * @return the session id, or null without a session
     */
    String getSessionID();

    /**
     * Drops the session id and creates a new session.
     */
    void invalidSID(RaveCompletionListener listener);

    /**
     * Reruns the login chain after a network change; ignored until initialization has finished.
     */
    void didNetworkChange(RaveCompletionListener listener);

    /**
     * Also told the result of every login chain run after initialization.
     */
    void setLoginSystemRunListener(RaveCompletionListener listener);
}
