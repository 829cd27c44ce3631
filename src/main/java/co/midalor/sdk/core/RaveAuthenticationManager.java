package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.login.RaveLoginStatusListener;

import java.util.Collection;

/**
 * Authentication manager, reached through MidaLor.authenticationManager and the
 * RaveAuthentication facade: guest, e-mail and plugin login, connecting and disconnecting
 * connect plugins, account conflicts and merges, cross-app login and plugin tokens.
 */
public interface RaveAuthenticationManager {

    /**
     * Cross-app login state. The ordinal is saved, so the order of the values must not change.
     */
    enum RaveCALState {
        STATE_NONE,
        STATE_ENABLED,
        STATE_NO_PERMISSION,
        STATE_OPTED_OUT;

        /**
         * @param ordinal a saved ordinal
         * @return the state with that ordinal, or STATE_NONE for an unknown one
         */
        public static RaveCALState getState(int ordinal) {
            RaveCALState[] states = values();
            return ordinal >= 0 && ordinal < states.length ? states[ordinal] : STATE_NONE;
        }
    }

    /**
     * Receives the result of a readiness check of a connect plugin.
     */
    interface RaveReadinessListener {
        /**
         * @param ready whether the plugin is connected to the current user and holds a token
         * @param exception the error of the check, or null
         */
        void onComplete(boolean ready, RaveException exception);
    }

    /**
     * Receives the server's connect state of a plugin for the current user.
     */
    interface RaveConnectStateListener {
        /**
         * @param connected whether the plugin account is connected
         * @param userId the plugin's user id known to the server, or null
         * @param exception the error, or null
         */
        void onComplete(boolean connected, String userId, RaveException exception);
    }

    /**
     * Told when the conflict handling of a connect attempt is over.
     */
    interface RaveConflictResolutionCallback {
        /**
         * @param exception null when the conflict was resolved; otherwise the connect fails with it
         */
        void conflictHandlingComplete(Exception exception);
    }

    /**
     * Handles a connect attempt whose plugin account already belongs to another Rave account.
     */
    interface RaveConflictResolutionPolicy {

        /**
         * The kinds of account conflict.
         */
        enum ConflictType {
            /** The plugin account is tied to another Rave account (server errors 442 and 443). */
            PluginAccountAlreadyAssociatedWithRaveAccount,
            /** The plugin account is in use by another Rave account (server error 445). */
            PluginAccountAlreadyInUse
        }

        /**
         * Called on a conflict; the callback must be called exactly once.
         *
         * @param keyName the plugin's key name
         * @param type the kind of conflict
         * @param initialException the server error that reported the conflict
         * @param callback told when the handling is over
         */
        void onConnectConflict(String keyName, ConflictType type, RaveException initialException, RaveConflictResolutionCallback callback);
    }

    /**
     * Told whether a disconnect may go ahead.
     */
    interface RaveDisconnectResolutionCallback {
        /**
         * @param isDisconnected true to go ahead with the disconnect
         * @param exception an error that stops the disconnect, or null
         */
        void finishDisconnectHandling(boolean isDisconnected, Exception exception);
    }

    /**
     * Asked before a plugin is disconnected from the current user.
     */
    interface RaveDisconnectPolicy {
        /**
         * @param keyName the plugin's key name
         * @param callback must be called exactly once with the decision
         */
        void onDisconnect(String keyName, RaveDisconnectResolutionCallback callback);
    }

    /**
     * Decides what happens with a token found in a plugin's own SDK (inferred login).
     */
    interface RaveTokenImportPolicy {
        /**
         * @param keyName the plugin's key name
         * @return whether the token is imported
         */
        boolean shouldImportToken(String keyName);

        /**
         * Runs after the token was imported, for example a login or connect with the plugin.
         *
         * @param keyName the plugin's key name
         * @param listener told when the action is over
         */
        void performPostImportAction(String keyName, RaveCompletionListener listener);
    }

    /**
     * Policy for a plugin token the server refuses.
     */
    interface RaveInvalidTokenPolicy {
    }

    /**
     * Receives the other Rave account of an account conflict.
     */
    interface RaveConflictUserInfoListener {
        /**
         * @param user the other account, or null on error
         * @param exception the error, or null
         */
        void onComplete(RaveMergeUser user, RaveException exception);
    }

    /**
     * Sets the listener told about logins and logouts.
     */
    void setLoginStatusListener(RaveLoginStatusListener listener);

    /**
     * Logs the current user out of Rave and of every plugin.
     */
    void logOut(RaveCompletionListener listener);

    /**
     * Registers a guest (with the given Rave id, or a new one when null) and opens a session for it.
     */
    void loginAsGuest(String raveId, RaveCompletionListener listener);

    /**
     * Logs in with a plugin, registering a new user when the plugin account is unknown.
     */
    void loginWith(String keyName, RaveCompletionListener listener);

    /**
     * Registers an e-mail account; it does not log in.
     */
    void signUpWithEmail(String email, String password, RaveCompletionListener listener);

    /**
     * Logs in with e-mail and password, merging the current guest into that account first.
     */
    void signInWithEmail(String email, String password, RaveCompletionListener listener);

    /**
     * Asks the server to send a password reset e-mail.
     */
    void sendResetPasswordToEmail(String email, RaveCompletionListener listener);

    /**
     * Connects a plugin to the current user; conflicts go to the plugin's or the default policy.
     */
    void connectTo(String keyName, RaveCompletionListener listener);

    /**
     * Connects a plugin to the current user; conflicts go to the given policy (null reports them as errors).
     */
    void connectTo(String keyName, RaveConflictResolutionPolicy policy, RaveCompletionListener listener);

    /**
     * Connects a plugin, taking the plugin account over from another Rave account.
     */
    void forceConnectTo(String keyName, RaveCompletionListener listener);

    /**
     * Disconnects a plugin from the current user, after the disconnect policy agreed.
     */
    void disconnectFrom(String keyName, RaveCompletionListener listener);

    /**
     * Merges the current user into the Rave account the plugin account belongs to, then logs in
     * with the plugin.
     */
    void mergeAccountWith(String keyName, RaveCompletionListener listener);

    /**
     * Fetches the Rave account the plugin's account belongs to.
     */
    void fetchConflictUserInfo(RaveConnectPlugin plugin, RaveConflictUserInfoListener listener);

    /**
     * Checks whether a plugin is connected to the current user and holds a token.
     */
    void checkReadinessOf(String keyName, RaveReadinessListener listener);

    /**
     * @return the result of the plugin's last readiness check; false for an unknown plugin
     */
    boolean lastKnownReadinessOf(String keyName);

    /**
     * Fetches the server's connect state of a plugin and stores the returned user.
     */
    void fetchConnectStateOf(String keyName, RaveConnectStateListener listener);

    /**
     * Fetches the connect state through the plugin whose third-party source is thirdPartyKey.
     */
    void fetchThirdPartyInfo(String thirdPartyKey, RaveConnectStateListener listener);

    /**
     * Registers a plugin under its key name.
     */
    void registerConnectPlugin(RaveConnectPlugin plugin);

    /**
     * Registers one of the SDK's plugins by key name ("Facebook", "Google", "Phonebook", ...).
     */
    void registerConnectPlugin(String keyName);

    /**
     * @return the registered plugins (RaveConnectPlugin instances)
     */
    Collection<?> getConnectPlugins();

    /**
     * @return the plugin registered under keyName (a RaveConnectPlugin), or null
     */
    Object getConnectPlugin(String keyName);

    /**
     * @return the plugin's access token, or null
     */
    String getCurrentTokenFrom(String keyName);

    /**
     * @return the plugin's token of the given type, or null
     */
    String getCurrentTokenFrom(String keyName, RaveConnectPlugin.RaveTokenType tokenType);

    /**
     * Hands a plugin a token from an earlier integration, for an inferred login.
     */
    void useTokenForRaveUpgradeWith(String keyName, String token);

    /**
     * @return the saved cross-app login state
     */
    RaveCALState getCALState();

    /**
     * Opts out of cross-app login, or back in.
     */
    void setCALOptOut(boolean optOut);

    /**
     * Runs the login chain from cross-app login.
     */
    void checkCrossAppLogin(RaveCompletionListener listener);

    /**
     * Sets the policy asked whether to merge into another account on a conflict.
     */
    void setMergePolicy(RaveMergePolicy policy);

    /**
     * @return the merge policy, or null
     */
    RaveMergePolicy getMergePolicy();

    /**
     * Sets the conflict policy of plugins without one of their own.
     */
    void setDefaultConflictResolutionPolicy(RaveConflictResolutionPolicy policy);

    /**
     * @return the default conflict policy
     */
    RaveConflictResolutionPolicy getDefaultConflictResolutionPolicy();

    /**
     * Sets the conflict policy of one plugin.
     */
    void setConflictResolutionPolicyFor(String keyName, RaveConflictResolutionPolicy policy);

    /**
     * Sets the disconnect policy of plugins without one of their own.
     */
    void setDefaultDisconnectPolicy(RaveDisconnectPolicy policy);

    /**
     * Sets the disconnect policy of one plugin.
     */
    void setDisconnectPolicyFor(String keyName, RaveDisconnectPolicy policy);

    /**
     * Sets the token import policy of plugins without one of their own.
     */
    void setDefaultTokenImportPolicy(RaveTokenImportPolicy policy);

    /**
     * Sets the token import policy of one plugin.
     */
    void setTokenImportPolicyFor(String keyName, RaveTokenImportPolicy policy);

    /**
     * Sets the invalid token policy of plugins without one of their own.
     */
    void setDefaultInvalidTokenPolicy(RaveInvalidTokenPolicy policy);

    /**
     * Sets the invalid token policy of one plugin.
     */
    void setInvalidTokenPolicyFor(String keyName, RaveInvalidTokenPolicy policy);
}
