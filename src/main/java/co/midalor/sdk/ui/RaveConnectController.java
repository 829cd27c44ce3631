/*
 * Connects and disconnects one plugin key through MidaLor.authenticationManager and reports its
 * steps as ConnectState values to a single observer. setObserver reports the current readiness at
 * once. It disables the controller when the key has no connect plugin and, with autoUpdate, starts
 * an asynchronous readiness check through updateConnectState that reports only a change.
 * attemptConnect and attemptDisconnect report CONNECTING or DISCONNECTING, then the outcome from
 * their completion listener, and then pass the same exception to the optional callback. The key
 * and observer are shared state read at call time, so both are set before connecting.
 */
package co.midalor.sdk.ui;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthenticationManager;

public class RaveConnectController {
    private static final String TAG = RaveConnectController.class.getSimpleName();
    /**
     * Optional listener that hears the outcome after the observer does; it is not called when
     * attemptConnect or attemptDisconnect finds nothing to do.
     */
    protected RaveCompletionListener callback;
    /**
     * When true, setObserver follows its immediate report with an asynchronous readiness check.
     */
    protected boolean autoUpdate;
    /**
     * Set by setObserver when no connect plugin exists for the key; while true, attemptConnect and
     * attemptDisconnect return without reporting anything.
     */
    protected boolean disabled;
    /**
     * Must be non-null before attemptConnect or attemptDisconnect, which dereference it without a
     * check.
     */
    protected RaveConnectStateObserver connectObserver;
    protected String pluginKeyName;

    public RaveConnectController() {
        disabled = false;
        autoUpdate = true;
    }

    public RaveConnectController(String pluginKeyTag) {
        disabled = false;
        autoUpdate = true;
        pluginKeyName = pluginKeyTag;
    }

    /**
     * shouldUpdate replaces the default true assigned just above, so passing false turns off the
     * check in setObserver.
     */
    public RaveConnectController(String pluginKeyTag, boolean shouldUpdate) {
        disabled = false;
        autoUpdate = true;
        pluginKeyName = pluginKeyTag;
        autoUpdate = shouldUpdate;
    }

    /**
     * If connected, report the connected state, otherwise connect to account
     */
    public void attemptConnect() {
        if(disabled) {
            return;
        }

        // Connects only when the manager's last known readiness is false; otherwise the CONNECTED
        // report in the else branch is the whole result.
        if(!MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTING);
            authenticate(new RaveCompletionListener() {

                @Override
                public void onComplete(RaveException e) {
                    // A null exception means success; any exception reports DISCONNECTED, because
                    // the connection did not happen.
                    if (e == null) {
                        connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
                    } else {
                        connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
                    }

                    if(callback != null) {
                        callback.onComplete(e);
                    }
                }

            });
        } else {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
        }
    }

    /**
     * If not connected, report the disconnected state, otherwise disconnect from account
     */
    public void attemptDisconnect() {
        if(disabled) {
            return;
        }

        // Mirror of attemptConnect: only a plugin whose last known readiness is true is
        // disconnected.
        if(MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTING);
            MidaLor.authenticationManager.disconnectFrom(pluginKeyName, new RaveCompletionListener() {

                @Override
                public void onComplete(RaveException e) {
                    // A failed disconnect reports CONNECTED again, returning the observer to the
                    // state it had before DISCONNECTING.
                    if (e != null) {
                        connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
                    } else {
                        connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
                    }

                    if(callback != null) {
                        callback.onComplete(e);
                    }
                }

            });
        } else {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
        }
    }

    /**
     * Authenticates through the controller
     */
    public void authenticate(RaveCompletionListener completionListener) {
        // A user who is neither a guest nor personalized goes through connectTo; a guest or
        // personalized user goes through loginWith with the same key and listener.
        if(!MidaLor.isLoggedInAsGuest() && !MidaLor.isPersonalized()) {
            MidaLor.connectTo(pluginKeyName, completionListener);
        } else {
            MidaLor.loginWith(pluginKeyName, completionListener);
        }
    }

    /**
     * Set the callback for after the attempted connection completes
     * 
     * @param cb the callback
     */
    public void setCallback(RaveCompletionListener cb) {
        callback = cb;
    }

    /**
     * setObserver - should be called before attempting to connect or disconnect
     * 
     * @param observer The observer to bind to the callback handler
     * 
     */
    public void setObserver(final RaveConnectStateObserver observer) {
        RaveConnectStateObserver previousObserver = connectObserver;
        connectObserver = observer;
        // null detaches the observer: there is no one to tell the state.
        if (observer == null) {
            return;
        }
        // Without a connect plugin for the key, the observer hears DISABLED instead of a readiness
        // state, and no update check runs.
        if(MidaLor.authenticationManager.getConnectPlugin(pluginKeyName) == null) {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISABLED);
            disabled = true;
            return;
        }

        if(MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
        } else {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
        }

        // Comparing with the previous observer keeps a repeated call with the same observer from
        // starting another check.
        if(autoUpdate && observer != null && observer != previousObserver) {
            updateConnectState();
        }
    }

    public void setPluginKeyName(String keyName) {
        pluginKeyName = keyName;
    }

    public void updateConnectState() {
        // Readiness is captured before the asynchronous check so the listener can compare against
        // it. For example, false here and isReady true reports CONNECTED, while equal values
        // report nothing.
        final boolean lastKnown = MidaLor.isPluginReady(pluginKeyName);
        MidaLor.checkReadinessOf(pluginKeyName,
                new RaveAuthenticationManager.RaveReadinessListener() {
                    @Override
                    public void onComplete(boolean isReady, RaveException e) {
                        // A failed check is dropped, and the observer keeps its last state. A
                        // detached observer hears nothing.
                        if (e != null || connectObserver == null) {
                            return;
                        }
                        if (lastKnown != isReady) {
                            if (isReady) {
                                connectObserver
                                        .onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
                            } else {
                                connectObserver
                                        .onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
                            }
                        }
                    }
                });
    }

    /**
     * Receives each ConnectState the controller reports; a call can come synchronously from the
     * calling method or later from a completion listener.
     */
    public interface RaveConnectStateObserver {
        public void onConnectStateChanged(ConnectState newState);
    }

    /**
     * In this class DISABLED comes only from setObserver, and the two -ING states are reported
     * just before an asynchronous connect or disconnect starts.
     */
    public enum ConnectState {
        CONNECT_STATE_DISABLED(), CONNECT_STATE_CONNECTED(), CONNECT_STATE_CONNECTING(), CONNECT_STATE_DISCONNECTED(), CONNECT_STATE_DISCONNECTING()
    }
}
