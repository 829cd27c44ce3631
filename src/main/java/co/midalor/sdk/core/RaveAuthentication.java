/*
 * Forwards each static call to the same-named method of the shared MidaLor.authenticationManager,
 * passing every argument unchanged and returning the manager's result as is. The class holds no
 * state of its own. The only shared state is that static field, so it must be assigned before any
 * method here runs, or the dereference throws NullPointerException. Calls that take a listener
 * return void and report only through that listener. The getters and setters return or apply the
 * manager's result directly.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;

import java.util.Collection;

/**
 * Static facade over MidaLor.authenticationManager. No method here adds checks or state, so
 * null handling, threading and callback timing are whatever the manager does.
 */
public class RaveAuthentication {

    public static void checkCrossAppLogin(RaveCompletionListener listener) {
        MidaLor.authenticationManager.checkCrossAppLogin(listener);
    }

    public static void checkReadinessOf(String pluginIdentifier, RaveAuthenticationManager.RaveReadinessListener listener) {
        MidaLor.authenticationManager.checkReadinessOf(pluginIdentifier, listener);
    }

    public static void connectTo(String pluginIdentifier, RaveCompletionListener listener) {
        MidaLor.authenticationManager.connectTo(pluginIdentifier, listener);
    }

    /**
     * Overload of connectTo that also hands a RaveConflictResolutionPolicy to the manager with the
     * identifier. The two-argument form passes no policy, so the manager decides which one
     * applies.
     */
    public static void connectTo(String pluginIdentifier, RaveAuthenticationManager.RaveConflictResolutionPolicy policy, RaveCompletionListener listener) {
        MidaLor.authenticationManager.connectTo(pluginIdentifier, policy, listener);
    }

    public static void disconnectFrom(String pluginIdentifier, RaveCompletionListener listener) {
        MidaLor.authenticationManager.disconnectFrom(pluginIdentifier, listener);
    }

    public static void fetchConnectStateOf(String pluginIdentifier, RaveAuthenticationManager.RaveConnectStateListener listener) {
        MidaLor.authenticationManager.fetchConnectStateOf(pluginIdentifier, listener);
    }

    public static void fetchThirdPartyInfo(String raveUserId, RaveAuthenticationManager.RaveConnectStateListener listener) {
        MidaLor.authenticationManager.fetchThirdPartyInfo(raveUserId, listener);
    }

    public static void forceConnectTo(String pluginIdentifier, RaveCompletionListener listener) {
        MidaLor.authenticationManager.forceConnectTo(pluginIdentifier, listener);
    }

    public static RaveAuthenticationManager.RaveCALState getCALState() {
        return MidaLor.authenticationManager.getCALState();
    }

    /**
     * The result is typed as Object, so callers must cast it to the plugin type they expect. A
     * wrong cast fails with ClassCastException at the caller, not here.
     */
    public static Object getConnectPlugin(String pluginIdentifier) {
        return MidaLor.authenticationManager.getConnectPlugin(pluginIdentifier);
    }

    /**
     * The wildcard element type means callers can read the elements only as Object unless they
     * cast.
     */
    public static Collection<?> getConnectPlugins() {
        return MidaLor.authenticationManager.getConnectPlugins();
    }

    public static String getCurrentTokenFrom(String pluginIdentifier) {
        return MidaLor.authenticationManager.getCurrentTokenFrom(pluginIdentifier);
    }

    /**
     * The one-argument overload names no token type. This one passes the caller's RaveTokenType
     * through so the manager returns that kind of token.
     */
    public static String getCurrentTokenFrom(String pluginIdentifier, RaveConnectPlugin.RaveTokenType tokenType) {
        return MidaLor.authenticationManager.getCurrentTokenFrom(pluginIdentifier, tokenType);
    }

    /**
     * Returns a boolean directly, while checkReadinessOf above delivers its answer through a
     * RaveReadinessListener.
     */
    public static boolean lastKnownReadinessOf(String pluginIdentifier) {
        return MidaLor.authenticationManager.lastKnownReadinessOf(pluginIdentifier);
    }

    public static void logOut(RaveCompletionListener listener) {
        MidaLor.authenticationManager.logOut(listener);
    }

    public static void loginAsGuest(String raveCalId, RaveCompletionListener listener) {
        MidaLor.authenticationManager.loginAsGuest(raveCalId, listener);
    }

    public static void loginWith(String pluginIdentifier, RaveCompletionListener listener) {
        MidaLor.authenticationManager.loginWith(pluginIdentifier, listener);
    }

    public static void registerConnectPlugin(RaveConnectPlugin plugin) {
        MidaLor.authenticationManager.registerConnectPlugin(plugin);
    }

    /**
     * Takes a class name string instead of a constructed plugin. Turning that string into a plugin
     * is left entirely to the manager's overload.
     */
    public static void registerConnectPlugin(String pluginClassName) {
        MidaLor.authenticationManager.registerConnectPlugin(pluginClassName);
    }

    public static void setCALOptOut(boolean setOptout) {
        MidaLor.authenticationManager.setCALOptOut(setOptout);
    }

    /**
     * Per-identifier counterpart of setDefaultConflictResolutionPolicy below. Both only forward,
     * so the manager decides which one wins for a given plugin.
     */
    public static void setConflictResolutionPolicyFor(String pluginIdentifier, RaveAuthenticationManager.RaveConflictResolutionPolicy policy) {
        MidaLor.authenticationManager.setConflictResolutionPolicyFor(pluginIdentifier, policy);
    }

    public static void setDefaultConflictResolutionPolicy(RaveAuthenticationManager.RaveConflictResolutionPolicy defaultPolicy) {
        MidaLor.authenticationManager.setDefaultConflictResolutionPolicy(defaultPolicy);
    }

    public static void useTokenForRaveUpgradeWith(String pluginIdentifier, String provisioningToken) {
        MidaLor.authenticationManager.useTokenForRaveUpgradeWith(pluginIdentifier, provisioningToken);
    }

}
