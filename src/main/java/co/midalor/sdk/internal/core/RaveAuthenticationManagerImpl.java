/*
 * Coordinates every way a user signs up, logs in, links a social or third-party account, unlinks
 * it, merges accounts and logs out. It owns four collaborators built in the constructor: a plugin
 * host, a REST client, a login system and a token persistence manager. Most flows are asynchronous
 * chains: a plugin token is acquired, a REST call runs, and on success either loginSystem.onNewSID
 * records a new session or saveToCurrentUser stores the returned user before the caller's listener
 * fires. onRaveInit must complete before onStart and didNetworkChange do anything, because both
 * return early until isInitialized is set. Per-plugin conflict, disconnect and token-import
 * policies fall back to default policies held in fields.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.os.Build;

import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveMergeUser;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.core.auth.RaveAuthRESTAPI;
import co.midalor.sdk.internal.core.auth.RaveConnectPluginHost;
import co.midalor.sdk.internal.core.auth.RaveLoginSystem;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.core.auth.RavePluginPersistenceManager;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.sdk.ui.RaveMessageDisplay;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the public manager and the internal RaveCoreAuthentication, so other SDK parts
 * reach login status and the meta user through the same instance. All session state is read
 * through getMetaUser, which delegates to loginSystem; this class keeps no copy of the session id
 * itself.
 */
public class RaveAuthenticationManagerImpl extends RaveCoreSupport implements RaveAuthenticationManager, RaveCoreAuthentication {

    private static final String TAG = "RaveAuthenticationManager";

    /**
     * Registry of connect plugins keyed by name; every lookup by plugin key name in this class
     * goes through it, and a missing name yields null, which each caller turns into an error or a
     * false result.
     */
    private RaveConnectPluginHost pluginHost;

    private RaveAuthRESTAPI restAPI;

    private RaveLoginSystem loginSystem;

    /**
     * Exposed through getPluginPersistenceManager; mergeAccountWith uses it to back up token
     * groups before a re-login and restore them afterwards.
     */
    private RavePluginPersistenceManager pluginTokenManager;

    /**
     * Per-plugin overrides; getConflictResolutionPolicyFor falls back to
     * defaultConflictResolutionPolicy when a key has no entry or was stored with a null value.
     */
    private HashMap<String, RaveConflictResolutionPolicy> conflictResolutionPolicies;

    private RaveConflictResolutionPolicy defaultConflictResolutionPolicy;

    private HashMap<String, RaveDisconnectPolicy> disconnectPolicies;

    private RaveDisconnectPolicy defaultDisconnectPolicy;

    private RaveTokenImportPolicy defaultTokenImportPolicy;

    private HashMap<String, RaveTokenImportPolicy> tokenImportPolicies;

    /**
     * Set only inside the didInitialize callback of onRaveInit; until then onStart and
     * didNetworkChange return without calling their listeners.
     */
    private boolean isInitialized;

    private RaveMergePolicy mergePolicy;

    /**
     * Extra observer that receives the same result as the caller's listener after onStart,
     * onRaveInit and didNetworkChange finish.
     */
    private RaveCompletionListener loginSystemRunListener;

    /**
     * Single observer for login status changes; a new setter call replaces the previous one rather
     * than adding to it.
     */
    private RaveLoginStatusListener loginStatusListener;

    /**
     * Construction order matters: restAPI is built before loginSystem because the login system
     * receives it, and both receive this manager. The default policies are created eagerly so
     * per-plugin lookups have a fallback before any setter is called.
     */
    public RaveAuthenticationManagerImpl(Context context) {
        super(context);
        pluginHost = new RaveConnectPluginHost();
        restAPI = new RaveAuthRESTAPI(context, this);
        loginSystem = new RaveLoginSystem(context, this, restAPI);
        pluginTokenManager = new RavePluginPersistenceManager(context);
        conflictResolutionPolicies = new HashMap<String, RaveConflictResolutionPolicy>();
        defaultConflictResolutionPolicy = createDefaultConflictResolutionPolicy();
        disconnectPolicies = new HashMap<String, RaveDisconnectPolicy>();
        defaultDisconnectPolicy = createDefaultDisconnectPolicy();
        tokenImportPolicies = new HashMap<String, RaveTokenImportPolicy>();
        defaultTokenImportPolicy = createDefaultTokenImportPolicy();
        isInitialized = false;
    }

    // region Lifecycle

    @Override
    public void onStart(final RaveCompletionListener listener) {
        // Calls made before initialization is done are dropped, and the listener is not called in
        // that case.
        if (!isInitialized) {
            return;
        }

        // The caller's listener and the run listener both receive the login system's result,
        // caller first. syncFriends(false) starts right away and does not wait for the login
        // system to finish.
        loginSystem.onStart(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException ravException) {
                if (listener != null) {
                    listener.onComplete(ravException);
                }
                if (loginSystemRunListener != null) {
                    loginSystemRunListener.onComplete(ravException);
                }
            }
        });
        pluginHost.syncFriends(false);
    }

    @Override
    public void onRaveInit(final RaveCompletionListener listener) {
        // Init plugins
        pluginHost.initPlugins(getContext());

        // Notify login system
        loginSystem.didInitialize(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException ravException) {
                // The flag is set whatever ravException holds, so a failed initialization still
                // unlocks onStart and didNetworkChange.
                isInitialized = true;

                // Update plugin readiness
                pluginHost.updateReadiness();

                // Kick off friends sync
                pluginHost.syncFriends(true);

                // Load device data to cache
                if(getMetaUser().getSid() != null) {
                    MidaLor.getManager().getCachePolicy().onLogin();
                }

                if (listener != null) {
                    listener.onComplete(ravException);
                }
                if (loginSystemRunListener != null) {
                    loginSystemRunListener.onComplete(ravException);
                }
            }
        });
    }

    // endregion

    // region Authentication

    @Override
    public void signUpWithEmail(String email, String password, final RaveCompletionListener listener) {
        // Registration only; no session is created here, so a caller that wants to be logged in
        // must follow up with signInWithEmail. Only a JSON building failure is reported
        // synchronously; the server outcome reaches the listener from the response handler.
        try {
            RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest("auth/register", buildAuthPayload(email, password, true),
                    new RaveServerGateway.RaveServerJSONResponseHandler() {
                        @Override
                        public void onResponse(JSONObject json, RaveException exception) {
                            callSafely(TAG, listener, exception);
                        }
                    }
            );
            getServerGateway().queueRequest(request);
        } catch(JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
        }
    }

    @Override
    public void signInWithEmail(String email, String password, RaveCompletionListener listener) {
        // Email sign-in is the password overload of attemptCreateSession, which may merge the
        // current guest account first.
        attemptCreateSession(email, password, listener);
    }

    /**
     * Builds the request body for e-mail and password authentication
     */
    private JSONObject buildAuthPayload(String email, String password, boolean isRegistration) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("email", email);
        user.put("password", password);
        if (isRegistration) {
            // Default display name is the part of the e-mail before the @
            int atIndex = email.indexOf("@");
            if (atIndex != -1) {
                user.put("display_name", email.substring(0, atIndex));
            }
        }

        JSONObject app = new JSONObject();
        app.put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));

        JSONObject device = new JSONObject();
        device.put("identifier", MidaLor.getDeviceId());
        if (isRegistration) {
            // Guards against a null model string so the name becomes "Android " instead of
            // "Android null".
            device.put("name", "Android " + (Build.MODEL == null ? "" : Build.MODEL));
        }

        JSONObject payload = new JSONObject();
        payload.put("user", user);
        payload.put("app", app);
        payload.put("device", device);
        return payload;
    }

    // endregion Authentication

    /**
     * Create a password session, merging the current user first if needed
     * @param email
     * @param password
     * @param listener
     */
    public void attemptCreateSession(final String email, String password, final RaveCompletionListener listener) {

        // Example: the merge call succeeds, sets merged[0] to true, and the later sidListener
        // passes true to onNewSID; if the merge fails or is skipped the value stays false.
        final boolean[] merged = { false }; // Mutable holder for use inside the anonymous listeners

        RaveAuthRESTAPI.AuthSidListener sidListener = new RaveAuthRESTAPI.AuthSidListener() {
            @Override
            public void onComplete(String sid, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                } else {
                    // A password login has no plugin, so the plugin key name argument is null.
                    loginSystem.onNewSID(sid, null, merged[0], new RaveCompletionListener() {
                        @Override
                        public void onComplete(RaveException e) {
                            RaveToast.showWelcomeToast(getContext(), false);
                            callSafely(TAG, listener, e);
                        }
                    });
                }
            }
        };

        // When a guest session exists, the password account is merged into it first. A failed
        // merge is only logged and the password session is still created, so the user can log in
        // even if their guest data was not carried over.
        if (shouldMergeBeforeCreatingSession()) {
            restAPI.mergePasswordAccountWith(email, password, new RaveAuthRESTAPI.AuthMergeListener() {
                @Override
                public void onComplete(String user_id, RaveException exception) {
                    if (exception != null) {
                        RaveLog.d(TAG, "Got an exception while trying to merge " + exception.getMessage(), exception);
                    } else {
                        RaveLog.d(TAG, "Merged into uuid " + user_id);
                        merged[0] = true;
                    }
                    restAPI.createPasswordSession(email, password, sidListener);
                }
            });
        } else {
            restAPI.createPasswordSession(email, password, sidListener);
        }
    }

    // region Plugins

    @Override
    public void registerConnectPlugin(RaveConnectPlugin plugin) {
        // Unlike the name-based overload, this one does not check for an existing plugin with the
        // same name.
        pluginHost.addPlugin(plugin);
    }

    @Override
    public void registerConnectPlugin(String pluginName) {
        // Don't re-add
        if (pluginName == null || pluginHost.getPlugin(pluginName) != null) {
            return;
        }

        // Instantiate known IDs
        RaveConnectPlugin plugin = createPlugin(pluginName);
        // createPlugin returns null for unknown names or failed reflection, so nothing is
        // registered in those cases.
        if (plugin != null) {
            registerConnectPlugin(plugin);
        }
    }

    @Override
    public Collection<?> getConnectPlugins() {
        return pluginHost.getPlugins();
    }

    @Override
    public Object getConnectPlugin(String pluginName) {
        return pluginHost.getPlugin(pluginName);
    }

    // endregion Plugins
    @Override
    public void initVolatileRaveId() {
        loginSystem.initVolatileRaveId();
    }

    @Override
    public String getVolatileRaveId() {
        return loginSystem.getVolatileRaveId();
    }

    // region User

    @Override
    public boolean isLoggedIn() {
        // Logged in means the meta user has a rave id, even if its state is still anonymous;
        // isAuthenticated on the facade is a separate check.
        return getMetaUser().getRaveId() != null;
    }

    @Override
    public boolean isAnonymous() {
        RaveMetaUser user = getMetaUser();
        // A user with no rave id counts as anonymous too, so this returns true both when logged
        // out and when logged in as a guest.
        return user.getRaveId() == null || user.getState() == RaveUser.RaveUserState.ANONYMOUS;
    }

    @Override
    public void onUserUpdated(User user, RaveCompletionListener listener) {
        loginSystem.onUserUpdated(user, listener);
    }

    // endregion User

    // region Devices

    @Override
    public void registerDeviceId(String pushNotificationsId, RaveCompletionListener listener) {
        restAPI.registerDeviceId(pushNotificationsId, listener);
    }

    // endregion Devices

    // region Connect and authenticate

    /**
     * Attempt to register a new user using the connect plugin, then create a
     * session for it
     *
     * @param plugin
     *          connect plugin to register
     */
    public void attemptRegisterNewUser(final RaveConnectPlugin plugin, final RaveCompletionListener listener) {
        // Require Rave auth support. This is an automatic behavior so we have no
        // standard failure scenario described in the UI
        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            callSafely(TAG, listener, new RaveException("Can not register a user using plugin [" + plugin.getDisplayName() + "]"));
            return;
        }

        restAPI.registerUsingConnectPlugin(plugin, new RaveAuthRESTAPI.AuthUserListener() {
            @Override
            public void onComplete(User user, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                } else {
                    // The plugin key name is captured here so the new session records which plugin
                    // created it.
                    doPostRegister(user, plugin.getKeyName(), listener);
                }
            }
        });
    }

    /**
     * Performs after registering actions
     */
    private void doPostRegister(User user, final String pluginKeyName, final RaveCompletionListener listener) {
        // Save user locally
        saveToCurrentUser(user, null, true);
        restAPI.createSession(null, user.getUuid(), new RaveAuthRESTAPI.AuthSidListener() {
            @Override
            public void onComplete(String sid, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                } else {
                    loginSystem.onNewSID(sid, pluginKeyName, false, new RaveCompletionListener() {
                        @Override
                        public void onComplete(RaveException e) {
                            callSafely(TAG, listener, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Attempt to create a session. If it fails, then the user does not exist.
     *
     * @param plugin
     * @param listener
     */
    public void attemptCreateSession(final RaveConnectPlugin plugin, final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Attempting create session");

        // Make sure the plugin supports creating a session directly
        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            callSafely(TAG, listener, new RaveException("Can not create a session using plugin [" + plugin.getDisplayName() + "]"));
            return;
        }

        // Carries the merge result from the merge callback into sidListener, since the two
        // callbacks run at different times.
        final boolean[] merged = { false }; // Mutable holder for use inside the anonymous listeners

        final RaveAuthRESTAPI.AuthSidListener sidListener = new RaveAuthRESTAPI.AuthSidListener() {
            @Override
            public void onComplete(String sid, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                } else {
                    loginSystem.onNewSID(sid, plugin.getKeyName(), merged[0], new RaveCompletionListener() {
                        @Override
                        public void onComplete(RaveException e) {
                            callSafely(TAG, listener, e);
                        }
                    });
                }
            }
        };

        // We have a session but are not authenticated
        if (shouldMergeBeforeCreatingSession()) {
            // A merge failure does not stop the login; it is logged and the plugin session is
            // still created with merged left false.
            restAPI.mergeAccountWith(plugin, new RaveAuthRESTAPI.AuthMergeListener() {
                @Override
                public void onComplete(String user_id, RaveException exception) {
                    if (exception != null) {
                        RaveLog.d(TAG, "Got an exception while trying to merge " + exception.getMessage(), exception);
                    } else {
                        RaveLog.d(TAG, "Merged into uuid " + user_id);
                        merged[0] = true;
                    }
                    restAPI.createSessionUsingConnectPlugin(plugin, sidListener);
                }
            });
        } else {
            restAPI.createSessionUsingConnectPlugin(plugin, sidListener);
        }

    }

    /**
     * Helper method to check if the RaveAuthenticationManager is in a state where it should merge before creating a session
     *
     * @return returns true if the rave id is not null, and the auth state is not AUTHENTICATED and the session id is not null
     */
    private boolean shouldMergeBeforeCreatingSession() {
        // Example: sid "s", rave id "r", state ANONYMOUS gives true; the same user in state
        // AUTHENTICATED gives false; any user without a sid gives false. Despite its name,
        // volatileId holds the meta user's rave id.
        RaveMetaUser user = getMetaUser();
        String volatileId = user.getRaveId();
        boolean notFullyAuthorized = user.getState() != RaveUser.RaveUserState.AUTHENTICATED;
        boolean hasSessionId = user.getSid() != null;
        return hasSessionId && volatileId != null && notFullyAuthorized;
    }

    /**
     * Attempt to create a session. If it fails, then register the user with a
     * default policy
     */
    public void attemptCreateSessionWithRegisterFallback(final RaveConnectPlugin plugin,
                                                         final boolean forceLogin, final RaveCompletionListener listener) {
        // On session success isFirstUse is false. On register success it is !forceLogin, so
        // loginWith, which passes forceLogin true, shows the returning-user toast even for a new
        // account.
        final String pluginKeyName = plugin.getKeyName();

        // Try creating a session
        attemptCreateSession(plugin, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                if (exception == null) {
                    // If it succeeded, do the post login action
                    callSafely(
                            TAG,
                            createPostLoginAction(pluginKeyName, false,
                                    listener), null);
                } else {
                    // If it failed, then do the register fallback
                    RaveLog.d(TAG, "Falling back to register");
                    // Any session failure, not only a missing user, leads to a registration
                    // attempt; only a registration failure reaches the caller as an error.
                    attemptRegisterNewUser(plugin, new RaveCompletionListener() {
                        @Override
                        public void onComplete(RaveException exception) {
                            if (exception == null) {
                                // If is succeeded, do post login action
                                callSafely(TAG, createPostLoginAction(pluginKeyName, !forceLogin, listener), null);
                            } else {
                                // Fatal error
                                callSafely(TAG, listener, exception);
                            }
                        }
                    });

                }
            }
        });
    }

    // endregion connect and Authenticating

    // region connection, disconnection

    @Override
    public void logOut(RaveCompletionListener listener) {
        // With network and a listener, local logout runs inside the deleteSession callback
        // whatever that call returned. With network and no listener, the callback does nothing and
        // the block below logs out immediately. Without network, only the block below runs. In
        // each case local logout happens once.
        assertSystemStarted();

        if (!MidaLor.isLoggedIn()) {
            callSafely(TAG, listener, new RaveException("Not logged in"));
            return;
        }

        // Attempt to delete the session if there's any network
        boolean wasNetwork = MidaLor.isNetworkAvailable();
        // Network availability is sampled once so the decision here and the fallback check below
        // agree.
        if (wasNetwork) {
            // Attempt to delete session
            restAPI.deleteSession(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException ravException) {
                    if (listener != null) {
                        pluginHost.logOut();
                        loginSystem.logOutAndClearCache(listener);
                    }
                }
            });
        }

        // Fallback or base if there was no listener or network
        if (listener == null || !wasNetwork) {
            pluginHost.logOut();
            loginSystem.logOutAndClearCache(listener);
        }
    }

    @Override
    public void didNetworkChange(final RaveCompletionListener listener) {
        // Same early return as onStart: network changes before initialization are ignored and no
        // listener is called.
        if (!isInitialized) {
            return;
        }
        loginSystem.didNetworkChange(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException ravException) {

                // Try syncing
                pluginHost.syncFriends(false);

                if (listener != null) {
                    listener.onComplete(ravException);
                }
                if (loginSystemRunListener != null) {
                    loginSystemRunListener.onComplete(ravException);
                }
            }
        });
    }

    @Override
    public void loginAsGuest(String deviceId, final RaveCompletionListener listener) {
        assertSystemStarted();
        // A guest login is a three-step chain: register an anonymous user for the device id, store
        // it locally, then create a session by its uuid and hand the sid to the login system with
        // no plugin and no merge.
        restAPI.registerAnonymous(deviceId, new RaveAuthRESTAPI.AuthUserListener() {
            @Override
            public void onComplete(User user, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                } else {
                    saveToCurrentUser(user, null, true);
                    restAPI.createSession(null, user.getUuid(), new RaveAuthRESTAPI.AuthSidListener() {
                        @Override
                        public void onComplete(String sid, RaveException exception) {
                            loginSystem.onNewSID(sid, null, false, new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException e) {
                                    callSafely(TAG, listener, e);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loginWith(final String pluginId, final RaveCompletionListener listener) {

        // Logging in while already authenticated is a programming error and throws instead of
        // reporting through the listener.
        assertSystemStarted();

        // Already logged in
        if (MidaLor.isAuthenticated()) {
            throw new RaveAlreadyAuthenticatedException();
        }

        // Look up plugin
        final RaveConnectPlugin plugin = pluginHost.getPlugin(pluginId);
        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("No connect plugin registered by name " + pluginId));
            return;
        }

        // A progress dialog, so we can mute onComplete if the user cancels the operation
        final boolean[] userCanceled = new boolean[] { false };
        MidaLor.getProgress().show("Signing in with " + plugin.getDisplayName() + "...", new RaveProgressDisplay.CancelHandler() {
            @Override
            public void onCancel() {
                // Cancel the operation
                userCanceled[0] = true;
                // User has chosen to cancel the operation
                MidaLor.getProgress().dismiss();
                callSafely(TAG, listener, new RaveCanceledException("User canceled"));
                // We can't assume that the plugin has a cancelFlow. We are forced
                // to ignore a cancel notification from the user.
            }
        });

        // If the plugin already holds a token, acquireToken completes at once and the flow goes
        // straight to the connect attempt.
        acquireToken(plugin, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                // Cancel
                if (userCanceled[0]) {
                    return;
                }
                // Common failure scenario
                if (exception != null) {
                    MidaLor.getProgress().dismiss();
                    callSafely(TAG, listener, exception);
                    return;
                }

                // Have auth credentials
                RaveLog.d(TAG, "Token acquired for plugin [" + pluginId + "]");

                // Save initial anonymous status
                RaveUser.RaveUserState initialState = getMetaUser().getState();

                RaveAuthRESTAPI.AuthConnectStateListener connectStateListener = new RaveAuthRESTAPI.AuthConnectStateListener() {
                    @Override
                    public void onComplete(User user, Collection<String> handles, RaveConnectPlugin.ConnectState state, RaveException exception) {
                        // The short-circuit matters: when this listener is called with an
                        // exception, state can be null, as in the no-session call below, and is
                        // read only when exception is null.
                        if (exception != null || !state.isConnected) {
                            // Fall back to creating a session or registering
                            RaveLog.d(TAG, "Falling back to login");
                            // forceLogin true makes a registered fallback count as a returning
                            // user; see attemptCreateSessionWithRegisterFallback.
                            attemptCreateSessionWithRegisterFallback(plugin, true, new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException exception) {
                                    // Complete
                                    MidaLor.getProgress().dismiss();
                                    if (listener != null) {
                                        listener.onComplete(exception);
                                    }
                                }
                            });
                            return;
                        }

                        // Was anonymous if we started anonymous
                        boolean isFirstUse = initialState == RaveUser.RaveUserState.ANONYMOUS;

                        // We are logged in. Check to see if we have an active user that is not authenticated
                        RaveMetaUser currentUser = getMetaUser();
                        // The returned user is stored only when it is the account already in the
                        // meta user, so connecting does not replace the local user with a
                        // different account.
                        if (user.getUuid() != null && user.getUuid().equals(currentUser.getRaveId())) {
                            // We just logged in
                            saveToCurrentUser(user, handles, false);
                        }

                        // Complete
                        MidaLor.getProgress().dismiss();
                        // The post-connect action ignores its argument, so passing null just
                        // starts it.
                        callSafely(TAG, createPostConnectAction(pluginId, isFirstUse, listener), null);
                    }
                };

                // Connect on the existing session
                if (getMetaUser().getSid() != null) {
                    // With a session, the plugin is connected to the existing account first;
                    // without one, the listener is called directly with an error so the same
                    // fallback path handles both cases.
                    restAPI.connectViaPlugin(plugin, false, connectStateListener);
                } else {
                    connectStateListener.onComplete(null, null, null, new RaveException("No session"));
                }
            }
        });

    }

    @Override
    public void connectTo(final String connectPluginKeyName, RaveCompletionListener listener) {
        RaveLog.d(TAG, "connectTo");
        // connectTo uses the policy registered for this plugin or the default one; the overload
        // below uses the caller's policy, which may be null.
        connectToInternal(connectPluginKeyName, false, getConflictResolutionPolicyFor(connectPluginKeyName), listener);
    }

    @Override
    public void connectTo(final String connectPluginKeyName, RaveConflictResolutionPolicy conflictResolutionPolicy, RaveCompletionListener listener) {
        RaveLog.d(TAG, "connectTo");
        connectToInternal(connectPluginKeyName, false, conflictResolutionPolicy, listener);

    }

    @Override
    public void forceConnectTo(String connectPluginKeyName, RaveCompletionListener listener) {
        RaveLog.d(TAG, "forceConnectTo");
        // Same as connectTo except that forceLogin true is passed to the server connect call.
        connectToInternal(connectPluginKeyName, true, getConflictResolutionPolicyFor(connectPluginKeyName), listener);
    }

    /**
     * Connects a plugin account to the current user and sorts server errors into conflict types.
     * Error codes 442 and 443 map to PluginAccountAlreadyAssociatedWithRaveAccount, 445 maps to
     * PluginAccountAlreadyInUse, and any other error reaches the listener unchanged.
     */
    private void attemptConnect(final RaveConnectPlugin plugin, final boolean forceLogin,
                               final RaveConflictResolutionPolicy conflictResolutionPolicy, final RaveCompletionListener listener) {

        RaveLog.d(TAG, "Attempting connect");

        // Make sure the plugin supports connect directly
        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            // Unlike the session and register paths, a plugin without server identity is reported
            // as success here, so connect flows continue to their post-connect steps.
            RaveLog.d(TAG, "Plugin does not have Rave Auth Key or Third Party Source");
            callSafely(TAG, listener, null);
            return;
        }

        RaveLog.d(TAG, "Connecting via plugin");
        restAPI.connectViaPlugin(plugin, forceLogin, new RaveAuthRESTAPI.AuthConnectStateListener() {
            @Override
            public void onComplete(User user, Collection<String> handles, RaveConnectPlugin.ConnectState connectState, RaveException exception) {
                if (exception != null) { // There was an error
                    if (exception.getErrorCode() == 442 || exception.getErrorCode() == 443
                            || exception.getErrorCode() == 445) { // Connected to another account
                        // Conflict handling needs a logged-in user; otherwise the server error is
                        // passed back as is.
                        if (!MidaLor.isLoggedIn()) {
                            callSafely(TAG, listener, exception);
                            return;
                        }
                        // Guests and personalized users merge directly; otherwise delegate to the policy
                        final RaveConflictResolutionPolicy.ConflictType conflictType;
                        if (exception.getErrorCode() == 445) {
                            conflictType = RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyInUse;
                        } else {
                            conflictType = RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount;
                        }

                        // Guests and personalized users with an already-associated plugin account
                        // skip the policy and merge directly into that account.
                        if (conflictType == RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount
                                && (MidaLor.isLoggedInAsGuest() || MidaLor.isPersonalized())) {

                            mergeAccountWith(plugin.getKeyName(), new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException ravException) {
                                    // Error 459 is treated as success
                                    if (ravException != null && ravException.getErrorCode() == 459) {
                                        callSafely(TAG, listener, null);
                                        return;
                                    }
                                    // or return the error code we got for inspection by the client
                                    callSafely(TAG, listener, ravException);
                                }
                            });

                        } else {
                            // Use the given conflict resolution policy; without one, report the error
                            RaveConflictResolutionPolicy policyToCall = conflictResolutionPolicy;
                            // A null policy, for example from connectTo with an explicit null or a
                            // default set to null, reports the original conflict error.
                            if (policyToCall == null) {
                                callSafely(TAG, listener, exception);
                            } else {
                                try {
                                    // A policy that returns null resolves the conflict; any other
                                    // exception is wrapped in a RaveException and also logs the
                                    // plugin out so its token is not left behind for an account
                                    // that stays unlinked.
                                    policyToCall.onConnectConflict(plugin.getKeyName(), conflictType, exception, new RaveConflictResolutionCallback() {
                                        @Override
                                        public void conflictHandlingComplete(Exception e) {
                                            if (e != null) {
                                                // we didn't end up resolving the conflict, we should log out from the plugin
                                                plugin.logOut();
                                            }
                                            callSafely(TAG, listener, e == null ? null : new RaveException(e));
                                        }
                                    });
                                } catch (Throwable e) {
                                    RaveLog.e(TAG, e.getLocalizedMessage(), e);
                                    callSafely(TAG, listener, new RaveException("There was an error handling the account conflict: "
                                            + e.getLocalizedMessage()));
                                }
                            }
                        }
                        // Returning here keeps conflict errors from also reaching the shared
                        // callSafely below, which would call the listener twice.
                        return;
                    }

                } else if (user.getUuid() != null) { // Connected - store
                    RaveMetaUser currentUser = getMetaUser();
                    if (user.getUuid().equals(currentUser.getRaveId())) {
                        saveToCurrentUser(user, handles, plugin.getThirdPartySource() != null);
                    }
                }

                // Call back
                callSafely(TAG, listener, exception);
            }
        });

    }

    /**
     * Builds a listener that refreshes the current user, then on first use shows the welcome toast
     * and loads the device cache, then checks plugin readiness, and finally completes with null
     * and starts a friend sync. The listener receives null even when the user refresh or the
     * readiness check fails; a refresh failure only clears the has-user-data flag and is logged.
     */
    public RaveCompletionListener createPostConnectAction(final String pluginId, final boolean isFirstUse, final RaveCompletionListener listener) {
        return new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException exception) {
                // Refresh the current user
                MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException exception) {
                        // Do post connect action

                        if (exception != null) {
                            loginSystem.setHasCurrentUserData(false);
                            RaveLog.w(TAG, exception.getLocalizedMessage(), exception);
                        } else {
                            loginSystem.setHasCurrentUserData(true);
                        }

                        // First use means the user was anonymous before the connect, so the cache
                        // load happens here only then.
                        if (isFirstUse) {
                            RaveToast.showWelcomeToast(getContext(), true);
                            // Load device data to cache
                            MidaLor.getManager().getCachePolicy().onLogin();
                        }

                        // Check readiness of plugin
                        checkReadinessOf(pluginId, new RaveAuthenticationManager.RaveReadinessListener() {
                            @Override
                            public void onComplete(boolean ready, RaveException exception) {
                                // The caller is told first and the friend sync starts afterwards,
                                // so the listener does not wait for friends.
                                callSafely(TAG, listener, null);
                                // Kick off new friends fetch
                                ((RaveCoreFriends) MidaLor.friendsManager).tryFriendsSync(pluginId, true, null);
                            }
                        });

                    }
                });
            }
        };
    }

    /**
     * Builds the listener run after a session was created: it shows the welcome toast, fires
     * LOGGED_IN through the facade's authentication manager, checks readiness, then completes with
     * null, loads the device cache and starts a friend sync. Unlike the post-connect action, the
     * cache load is not limited to first use.
     */
    public RaveCompletionListener createPostLoginAction(final String pluginId, final boolean isFirstUse,
                                                        final RaveCompletionListener listener) {
        // Do complete action
        return new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException ravException) {
                RaveToast.showWelcomeToast(getContext(), isFirstUse);

                // Fire notification
                ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);

                // Check readiness of plugin
                checkReadinessOf(pluginId, new RaveAuthenticationManager.RaveReadinessListener() {
                    @Override
                    public void onComplete(boolean ready, RaveException exception) {
                        callSafely(TAG, listener, null);

                        // Load device data to cache
                        MidaLor.getManager().getCachePolicy().onLogin();

                        // Kick off new friends fetch
                        ((RaveCoreFriends) MidaLor.friendsManager).tryFriendsSync(pluginId, true, null);
                    }
                });

            }
        };
    }

    /**
     * Wraps the user object returned by the external auth lookup so a merge policy can inspect the
     * other account.
     */
    private static class RaveJSONBackedMergeUser extends RaveJSONBackedUser implements RaveMergeUser {
        RaveJSONBackedMergeUser(JSONObject jUser) {
            super(jUser);
        }

        @Override
        public String getSelectedAppDataKey() {
            // optString returns an empty string when the key is absent, so callers never get null
            // here.
            return userData.optString("selected_app_save_key");
        }
    }

    @Override
    public void fetchConflictUserInfo(RaveConnectPlugin plugin, final RaveConflictUserInfoListener listener) {
        // The listener is called directly and must be non-null; plugins without a non-empty auth
        // key cannot describe the other account.
        final String raveAuthKey = plugin.getRaveAuthKey();

        if (raveAuthKey == null || raveAuthKey.length() <= 0) {
            listener.onComplete(null, new RaveException("Plugin " + plugin.getDisplayName() + " Doesn't support external user info"));
            return;
        }

        Map<String, ?> raveAuthDictionary = plugin.getRaveAuthDictionary();

        // Example body for auth key "k" and dictionary {"token": "t"}: {"app": {"uuid":
        // application id}, "k": {"token": "t"}}.
        JSONObject object = new JSONObject();
        try {
            String appId = RaveSettings.get(RaveSettings.General.ApplicationID);

            JSONObject appJs = new JSONObject();
            appJs.put("uuid", appId);
            object.put("app", appJs);

            JSONObject pluginJo = new JSONObject();
            for (String key : raveAuthDictionary.keySet()) {
                pluginJo.put(key, raveAuthDictionary.get(key));
            }
            object.put(raveAuthKey, pluginJo);

            RaveServerGateway gateway = getServerGateway();
            RaveServerGateway.RaveJsonObjectRequest request = gateway.createJSONPOSTRequest("/users/external_auth", object, new RaveServerGateway.RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject json, RaveException exception) {
                    // A missing body with no exception reaches the listener as two nulls.
                    if (exception != null || json == null) {
                        listener.onComplete(null, exception);
                        return;
                    }

                    JSONObject jUser = json.optJSONObject("user");

                    if (jUser != null) {
                        listener.onComplete(new RaveJSONBackedMergeUser(jUser), null);
                    } else {
                        listener.onComplete(null, new RaveException("Error fetching conflict user"));
                    }
                }
            });

            gateway.queueRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onComplete(null, new RaveException(e));
        }
    }

    @Override
    public void acquireToken(RaveConnectPlugin plugin, final RaveCompletionListener listener) {
        // Check to see if the plugin is already authenticated
        if (plugin.getCurrentToken() != null) { // We have the token
            listener.onComplete(null);
            return;
        }
        // Acquire token
        try {
            plugin.getNewToken(listener);
        } catch (Exception e) {
            listener.onComplete(new RaveException(e));
        }
    }

    @Override
    public void mergeAccountWith(String connectProviderName, final RaveCompletionListener listener) {
        // Merges the current account into the account already linked to the plugin, then logs in
        // again through that plugin. Checks run in order: initialized, network available, plugin
        // registered, plugin has an auth key and dictionary; the first failing check is reported.
        assertInitialized();

        if (!MidaLor.isNetworkAvailable()) {
            callSafely(TAG, listener, new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
            return;
        }

        // Get the plugin
        final RaveConnectPlugin plugin = pluginHost.getPlugin(connectProviderName);
        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("Login provider [" + connectProviderName + "] not registered"));
            return;
        }
        // Make sure we have the merge tokens to merge
        if (plugin.getRaveAuthKey() == null || plugin.getRaveAuthDictionary() == null) {
            callSafely(TAG, listener, new RaveException("Login provider [" + connectProviderName + "] does not support merge"));
            return;
        }
        restAPI.mergeAccountWith(plugin, new RaveAuthRESTAPI.AuthMergeListener() {
            @Override
            public void onComplete(String userId, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                } else {
                    RaveLog.d(TAG, "Successfully merged into user " + userId);

                    // Reset login system
                    loginSystem.onSIDDeleted(null);
                    loginSystem.clearCache(true);

                    // The backup is taken before the new login flow and restored in its callback,
                    // so plugin token groups present now are put back whatever that flow changed.
                    Map tokenGroupsBackup = getPluginPersistenceManager().getTokenGroupsBackup();

                    // Trigger login flow
                    loginWith(plugin.getKeyName(), new RaveCompletionListener() {
                        @Override
                        public void onComplete(RaveException exception) {

                            getPluginPersistenceManager().restoreTokenGroupsFromBackup(tokenGroupsBackup);

                            // The caller hears the login result before the app data key status
                            // update starts.
                            callSafely(TAG, listener, exception);

                            // On login we might need to sync data
                            ((RaveCoreAppDataKeys) MidaLor.appDataKeysManager).updateStatus(null);
                        }
                    });

                }
            }
        });

    }

    @Override
    public String getSessionID() {
        return getMetaUser().getSid();
    }

    @Override
    public void invalidSID(RaveCompletionListener listener) {
        loginSystem.invalidSID(listener);
    }

    @Override
    public void disconnectFrom(String pluginKeyName, RaveCompletionListener listener) {
        assertInitialized();
        // The public disconnect also logs the user out of the plugin itself; the conflict dialog
        // path passes false to keep the plugin token for reconnecting.
        disconnectFromInternal(pluginKeyName, true, listener);
    }

    @Override
    public void fetchConnectStateOf(String pluginKeyName, RaveConnectStateListener listener) {
        assertInitialized();

        final RaveConnectPlugin plugin = pluginHost.getPlugin(pluginKeyName);
        if (plugin == null) {
            callSafely(TAG, false, null, listener, new RaveException("No connect plugin registered by name " + pluginKeyName));
            return;
        }

        restAPI.fetchConnectStateOf(plugin, new RaveAuthRESTAPI.AuthConnectStateListener() {
            @Override
            public void onComplete(User user, Collection<String> handles, RaveConnectPlugin.ConnectState state, RaveException exception) {
                // On error the listener gets false and a null user id.
                if (exception != null) {
                    callSafely(TAG, false, null, listener, exception);
                    return;
                }

                // Absorb so that we have the profile
                saveToCurrentUser(user, handles, plugin.getThirdPartySource() != null);

                callSafely(TAG, state.isConnected, state.userId, listener, null);
            }
        });
    }

    @Override
    public void useTokenForRaveUpgradeWith(String pluginKeyName, String value) {
        // Stored in the plugin host under the plugin key name; this method does not contact the
        // server.
        pluginHost.putUpgradeToken(pluginKeyName, value);
    }

    @Override
    public void setCALOptOut(boolean optOut) {
        // The cross-app login calls below require initialization and delegate to the login system.
        assertInitialized();
        loginSystem.setCALOptOut(optOut);
    }

    @Override
    public RaveAuthenticationManager.RaveCALState getCALState() {
        assertInitialized();
        return loginSystem.getCALState();
    }

    @Override
    public void checkCrossAppLogin(RaveCompletionListener listener) {
        assertInitialized();
        loginSystem.checkCAL(listener);
    }

    // endregion connection, disconnection

    // region Utility

    public static String createUUID() {
        // Use the Java UUID, but strip out the hyphens
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");
        return uuid;
    }

    /**
     * These overloads skip a null listener and log any Throwable thrown by it, so a faulty
     * listener cannot break the network callback that invoked it.
     */
    protected void callSafely(String tag, boolean isConnected, String userId, RaveConnectStateListener listener, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(isConnected, userId, exception);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    protected void callSafely(String tag, boolean isSuccess, RaveReadinessListener listener, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(isSuccess, exception);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    // endregion Utility

    // region Readiness

    @Override
    public void checkReadinessOf(final String connectPluginKeyName, RaveReadinessListener listener) {
        // A missing plugin is reported as not ready with an error; otherwise the plugin answers
        // the listener itself.
        assertSystemStarted();

        // Get plugin
        RaveConnectPlugin plugin = pluginHost.getPlugin(connectPluginKeyName);
        if (plugin == null) {
            callSafely(TAG, false, listener, new RaveException("No connect plugin registered by name " + connectPluginKeyName));
            return;
        }

        plugin.checkReadiness(listener);

    }

    @Override
    public boolean lastKnownReadinessOf(String connectPluginKeyName) {
        assertSystemStarted();

        RaveConnectPlugin plugin = pluginHost.getPlugin(connectPluginKeyName);
        // Returns false for an unregistered plugin instead of failing, and never contacts the
        // server.
        return plugin != null && plugin.getLastKnownReadiness();
    }

    // endregion Readiness

    // region Password Login

    @Override
    public void sendResetPasswordToEmail(String email, final RaveCompletionListener listener) {
        // Body shape: {"user": {"email": address}}. The listener only learns whether the request
        // succeeded.
        try {
            JSONObject user = new JSONObject();
            user.put("email", email);
            JSONObject body = new JSONObject();
            body.put("user", user);
            RaveServerGateway gateway = getServerGateway();
            RaveServerGateway.RaveJsonObjectRequest request = gateway.createJSONPOSTRequest("auth/sessions/password/forgot", body, new RaveServerGateway.RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject json, RaveException exception) {
                    callSafely(TAG, listener, exception);
                }
            });
            gateway.queueRequest(request);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
        }
    }

    // endregion Password Login

    // region Connect defaults

    private RaveConflictResolutionPolicy createDefaultConflictResolutionPolicy() {
        // default policy looks like to fetch the other user info and display an alert to error
        return new RaveConflictResolutionPolicy() {
            @Override
            public void onConnectConflict(final String connectPluginKeyName, ConflictType type, final RaveException initialException, final RaveConflictResolutionCallback callback) {
                // We won't be able to present anything in that case, just return the original exception
                if (!MidaLor.isLoggedIn() && callback != null) {
                    callback.conflictHandlingComplete(initialException);
                    return;
                }

                if (type == ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount) {
                    // The connect progress display is dismissed first so the dialogs below are
                    // visible.
                    MidaLor.getProgress().dismiss();

                    if (mergePolicy != null) {
                        fetchConflictUserInfo((RaveConnectPlugin) getConnectPlugin(connectPluginKeyName), new RaveConflictUserInfoListener() {
                            @Override
                            public void onComplete(RaveMergeUser raveUser, RaveException ravException) {
                                // A failed user lookup ends conflict handling with the lookup
                                // error instead of asking the merge policy.
                                if (raveUser != null) {
                                    mergePolicy.makeUserMergeDecision(raveUser, new RaveMergePolicy.RaveMergeDecisionListener() {
                                        @Override
                                        public void mergeDecision(boolean shouldMerge) {
                                            if (shouldMerge) {
                                                mergeAccountWith(connectPluginKeyName, new RaveCompletionListener() {
                                                    @Override
                                                    public void onComplete(RaveException ravException) {
                                                        // Same rule as attemptConnect: merge error 459
                                                        // counts as a resolved conflict.
                                                        if (ravException != null && ravException.getErrorCode() == 459 && callback != null) {
                                                            callback.conflictHandlingComplete(null);
                                                        } else {
                                                            if (callback != null) {
                                                                callback.conflictHandlingComplete(ravException);
                                                            }
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Declining the merge keeps the conflict unresolved,
                                                // so attemptConnect logs the plugin out and reports
                                                // the original error.
                                                if (callback != null) {
                                                    callback.conflictHandlingComplete(initialException);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.conflictHandlingComplete(ravException);
                                    }
                                }
                            }
                        });

                        return;
                    } else {
                        // Reads the AllowForceDisconnect setting each time a conflict happens.
                        if (RaveSettings.getAsBoolean(RaveSettings.General.AllowForceDisconnect)) {
                            forceUserConnection(pluginHost.getPlugin(connectPluginKeyName), new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException ravException) {
                                    if (callback != null) {
                                        callback.conflictHandlingComplete(ravException);
                                    }
                                }
                            });
                        } else { // Default behavior
                            showForceDisconnectIsNotAllowedDialog(pluginHost.getPlugin(connectPluginKeyName), new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException ravException) {
                                    if (callback != null) {
                                        callback.conflictHandlingComplete(ravException);
                                    }
                                }
                            });
                        }
                    }

                } else {
                    // Reached for PluginAccountAlreadyInUse.
                    disassociateRaveConnection(pluginHost.getPlugin(connectPluginKeyName), new RaveCompletionListener() {
                        @Override
                        public void onComplete(RaveException ravException) {
                            if (callback != null) {
                                callback.conflictHandlingComplete(ravException);
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    public void setDefaultConflictResolutionPolicy(RaveConflictResolutionPolicy raveConflictResolutionPolicy) {
        defaultConflictResolutionPolicy = raveConflictResolutionPolicy;
    }

    @Override
    public void setConflictResolutionPolicyFor(String keyName, RaveConflictResolutionPolicy raveConflictResolutionPolicy) {
        conflictResolutionPolicies.put(keyName, raveConflictResolutionPolicy);
    }

    @Override
    public RaveConflictResolutionPolicy getDefaultConflictResolutionPolicy() {
        // Setting the default to null makes this getter rebuild the built-in policy, but
        // getConflictResolutionPolicyFor reads the field directly and can still see null.
        if (defaultConflictResolutionPolicy == null) {
            defaultConflictResolutionPolicy = createDefaultConflictResolutionPolicy();
        }
        return defaultConflictResolutionPolicy;
    }

    private RaveConflictResolutionPolicy getConflictResolutionPolicyFor(String connectPluginKeyName) {
        RaveConflictResolutionPolicy policy = conflictResolutionPolicies.get(connectPluginKeyName);
        if (policy == null) {
            policy = defaultConflictResolutionPolicy;
        }
        return policy;
    }

    /**
     * Asks whether to move the plugin account to this user. On "Change" it disconnects without
     * logging out of the plugin, so the token stays, and then runs connectTo again with the stored
     * policy; on "Cancel" it logs out of the plugin and completes with null. Answer index 0 is
     * "Change" and 1 is "Cancel", matching the button array order.
     */
    private void disassociateRaveConnection(final RaveConnectPlugin provider, final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Showing disassociation conflict dialog");

        // Posted to the current activity's UI thread because conflicts are reported from network
        // callbacks.
        MidaLor.getManager().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MidaLor.getMessageDisplay().showPositiveNegativeMessage(getLocalizedString("Account conflict"),
                        String.format(getLocalizedString("RSAccountSwitchUser").toString(), getLocalizedString(provider.getDisplayName())),
                        new CharSequence[] { getLocalizedString("Change"), getLocalizedString("Cancel") },
                        new RaveMessageDisplay.ResponseHandler() {
                            @Override
                            public void onResponse(int index) {
                                if (index == 0) { // Yes
                                    // Start progress bar
                                    MidaLor.getProgress().show(getLocalizedString("Connecting your account"),
                                            new RaveProgressDisplay.CancelHandler() {
                                                @Override
                                                public void onCancel() {
                                                    // There's no way to cancel a connect attempt
                                                    RaveLog.i(TAG, "Unhandled cancel");
                                                }
                                            });

                                    // Disconnect by calling the disconnect internal
                                    disconnectFromInternal(provider.getKeyName(), false, new RaveCompletionListener() {
                                        @Override
                                        public void onComplete(RaveException exception) {
                                            if (exception != null) {
                                                RaveLog.e(TAG, "Error - " + exception.getMessage(), exception);
                                                // The progress display is dismissed only on failure;
                                                // on success connectTo shows its own progress and
                                                // dismisses it when it finishes.
                                                MidaLor.getProgress().dismiss();
                                                callSafely(TAG, listener, exception);
                                                return;
                                            }

                                            // Success - now make the connect attempt
                                            connectTo(provider.getKeyName(), listener);
                                        }
                                    });
                                } else if (index == 1) { // No
                                    provider.logOut();
                                    callSafely(TAG, listener, null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Initialize the RaveDisconnectPolicy
     * 
     * @return returns a RaveDisconnectPolicy which always proceeds with the disconnect
     */
    private RaveDisconnectPolicy createDefaultDisconnectPolicy() {
        // Always lets the disconnect go ahead with no error; the callback must be non-null.
        return new RaveDisconnectPolicy() {

            @Override
            public void onDisconnect(String connectPluginKeyName, RaveDisconnectResolutionCallback callback) {
                callback.finishDisconnectHandling(true, null);
            }
        };
    }

    @Override
    public void setDefaultDisconnectPolicy(final RaveDisconnectPolicy policy) {
        defaultDisconnectPolicy = policy;
    }

    @Override
    public void setDisconnectPolicyFor(String keyName, final RaveDisconnectPolicy policy) {
        disconnectPolicies.put(keyName, policy);
    }

    /**
     * Returns null only when both the per-plugin entry and the default are null, in which case
     * disconnectFromInternal runs the server call with no policy step.
     */
    private RaveDisconnectPolicy getDisconnectPolicyFor(String connectPluginKeyName) {
        RaveDisconnectPolicy policy = disconnectPolicies.get(connectPluginKeyName);
        if (policy == null) {
            policy = defaultDisconnectPolicy;
        }
        return policy;
    }

    @Override
    public void setDefaultTokenImportPolicy(final RaveTokenImportPolicy policy) {
        defaultTokenImportPolicy = policy;
    }

    @Override
    public void setTokenImportPolicyFor(String keyName, final RaveTokenImportPolicy policy) {
        tokenImportPolicies.put(keyName, policy);
    }

    public RaveTokenImportPolicy getTokenImportPolicyFor(String keyName) {
        RaveTokenImportPolicy policy = tokenImportPolicies.get(keyName);
        if (policy == null) {
            policy = defaultTokenImportPolicy;
        }
        return policy;
    }

    /**
     * A token found outside the normal login flow is imported when no user is logged in or the
     * user is logged in but not yet authenticated. After import it logs in with that plugin if
     * nobody is logged in, otherwise it connects with a null policy, so account conflicts come
     * back as errors except for the direct merge path for guests and personalized users.
     */
    private RaveTokenImportPolicy createDefaultTokenImportPolicy() {
        return new RaveTokenImportPolicy() {

            @Override
            public boolean shouldImportToken(String keyName) {
                boolean isFirstLogging = !MidaLor.isLoggedIn();
                boolean isBootstrapping = MidaLor.isLoggedIn() && !MidaLor.isAuthenticated();
                return isFirstLogging || isBootstrapping;
            }

            @Override
            public void performPostImportAction(String keyName, RaveCompletionListener completionListener) {
                if (!MidaLor.isLoggedIn()) {
                    loginWith(keyName, completionListener);
                } else {
                    connectTo(keyName, null, completionListener);
                }
            }
        };
    }

    @Override
    public void setDefaultInvalidTokenPolicy(RaveInvalidTokenPolicy raveInvalidTokenPolicy) {

    }

    @Override
    public void setInvalidTokenPolicyFor(String keyName, RaveInvalidTokenPolicy policy) {

    }

    // endregion Connect defaults

    @Override
    public String getCurrentTokenFrom(String connectPluginKeyName) {
        // Returns null for an unregistered plugin rather than reporting an error.
        assertInitialized();
        RaveConnectPlugin plugin = pluginHost.getPlugin(connectPluginKeyName);
        if (plugin == null) {
            return null;
        }
        return plugin.getCurrentToken();
    }

    @Override
    public String getCurrentTokenFrom(String connectPluginKeyName, RaveConnectPlugin.RaveTokenType tokenType) {
        assertInitialized();
        RaveConnectPlugin plugin = pluginHost.getPlugin(connectPluginKeyName);
        if (plugin == null) {
            return null;
        }
        return plugin.getCurrentToken(tokenType);
    }

    @Override
    public void fetchThirdPartyInfo(String thirdPartyKey, final RaveConnectStateListener listener) {
        assertInitialized();
        // The first plugin whose third-party source equals the key wins; thirdPartyKey must be
        // non-null since equals is called on it.
        for (RaveConnectPlugin plugin : pluginHost.getPlugins()) {
            if (thirdPartyKey.equals(plugin.getThirdPartySource())) {
                fetchConnectStateOf(plugin.getKeyName(), listener);
                return;
            }
        }
        // Reached only when no registered plugin matches the key.
        callSafely(TAG, false, null, listener, new RaveException("No connect plugin found for third party key " + thirdPartyKey));
    }

    private CharSequence getLocalizedString(CharSequence asset) {
        // Strings are resolved against the current activity, so one must be available when a
        // dialog is built.
        return RaveAssetsContext.getInstance().getString(MidaLor.getManager().getCurrentActivity(), asset);
    }

    // region Plugins private

    private void showForceDisconnectIsNotAllowedDialog(final RaveConnectPlugin provider, final RaveCompletionListener listener) {
        String pluginName = getLocalizedString(provider.getDisplayName()).toString();

        String format = getLocalizedString("RSAccountAlreadyConnectedToAnotherRaveAccount").toString();

        // The format receives the plugin name three times, once for each placeholder the message
        // uses.
        String message = String.format(format, pluginName, pluginName, pluginName);

        CharSequence title = getLocalizedString("Account conflict");

        // Either answer logs out of the plugin and cancels, so the conflict stays unresolved; the
        // listener must be non-null.
        MidaLor.getMessageDisplay().showConfirmationMessage(title, message, new RaveMessageDisplay.ConfirmHandler() {
            @Override
            public void onConfirm(boolean isYes) {
                provider.logOut();
                listener.onComplete(new RaveCanceledException("Cancelled due to account conflict"));
            }
        });
    }

    private void forceUserConnection(final RaveConnectPlugin provider, final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Showing force conflict dialog");

        // Unlike disassociateRaveConnection this dialog is shown from the calling thread.
        MidaLor.getMessageDisplay().showPositiveNegativeMessage(getLocalizedString("Account conflict"),
                String.format(getLocalizedString("RSAccountChangeAssociation").toString(), getLocalizedString(provider.getDisplayName())),
                new CharSequence[] { getLocalizedString("Change"), getLocalizedString("Cancel") },
                new RaveMessageDisplay.ResponseHandler() {
                    @Override
                    public void onResponse(int index) {
                        if (index == 0) { // Yes. Delegate
                            // Retries with forceLogin true, which goes back through
                            // connectToInternal and its progress display.
                            forceConnectTo(provider.getKeyName(), listener);
                        } else if (index == 1) { // No, delegate onComplete/
                            provider.logOut();
                            callSafely(TAG, listener, null);
                        }

                    }
                });
    }

    /**
     * Maps the supported key names to plugin classes loaded by reflection, so a plugin whose class
     * is absent from the app gives null instead of a link error. Unknown names are logged and also
     * give null.
     */
    private RaveConnectPlugin createPlugin(String keyName) {
        // Manual instantiation
        RaveConnectPlugin result = null;
        switch (keyName) {
        case "Facebook":
            result = instantiatePlugin("co.midalor.sdk.internal.plugin.RaveFacebookConnectPlugin");
            break;
        case "Twitter":
            result = instantiatePlugin("co.midalor.sdk.internal.plugin.RaveTwitterConnectPlugin");
            break;
        case "Google+":
            result = instantiatePlugin("co.midalor.sdk.internal.plugin.RaveGplusConnectPlugin");
            break;
        case "Google":
            result = instantiatePlugin("co.midalor.sdk.internal.plugin.RaveGoogleConnectPlugin");
            break;
        case "Phonebook":
            result = instantiatePlugin("co.midalor.sdk.internal.plugin.RavePhonebookConnectPlugin");
            break;
        default:
            RaveLog.e(TAG, "Unknown plugin " + keyName);
            break;
        }
        return result;
    }

    /**
     * The class must have a public no-argument constructor. Class lookup, constructor lookup and
     * instantiation failures are logged and give null, which registerConnectPlugin treats as
     * nothing to register.
     */
    private RaveConnectPlugin instantiatePlugin(String className) {
        // Load the class
        ClassLoader loader = getClass().getClassLoader();
        try {
            // Get the class
            Class<?> pluginCls;
            pluginCls = loader.loadClass(className);
            // Load the constructor
            Constructor<?> ctor = pluginCls.getConstructor();
            // Create
            Object instance = ctor.newInstance();
            // Cast and return
            return (RaveConnectPlugin) instance;
        } catch (ClassNotFoundException e) {
            RaveLog.e(TAG, "Class not found - " + className, e);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No suitable constructor found - " + className, e);
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error creating instance of " + className, e);
        } catch (InstantiationException e) {
            RaveLog.e(TAG, "Error creating instance of " + className, e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error creating instance of " + className, e);
        }
        return null;
    }

    private void connectToInternal(final String connectPluginKeyName, final boolean forceLogin,
            final RaveConflictResolutionPolicy conflictResolutionPolicy, final RaveCompletionListener listener) {

        assertInitialized();

        // Connecting requires an existing session; it links a plugin to an account and never
        // creates one.
        if (getMetaUser().getSid() == null) {
            callSafely(TAG, listener, new RaveException("No session"));
            return;
        }

        // Same pattern
        final RaveConnectPlugin plugin = pluginHost.getPlugin(connectPluginKeyName);
        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("No connect plugin registered by name " + connectPluginKeyName));
            return;
        }

        // A progress dialog the user can cancel; onComplete is muted afterwards
        final boolean[] userCanceled = new boolean[] { false };
        MidaLor.getProgress().show("Connecting with " + plugin.getDisplayName() + "...", new RaveProgressDisplay.CancelHandler() {
            @Override
            public void onCancel() {
                // Cancel the operation
                userCanceled[0] = true;
                // User has chosen to cancel the operation
                MidaLor.getProgress().dismiss();
                callSafely(TAG, listener, new RaveCanceledException("User canceled"));
                // We can't assume that the plugin has a cancelFlow. We are forced
                // to ignore a cancel notification from the user.
            }
        });

        // Make sure we have an auth token. If we are already authenticated,
        // this will do nothing.
        acquireToken(plugin, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                // Cancel
                if (userCanceled[0]) {
                    return;
                }
                // Common failure scenario
                if (exception != null) {
                    MidaLor.getProgress().dismiss();
                    callSafely(TAG, listener, exception);
                    return;
                }

                // Read before attemptConnect so firstUse reflects the state before this connect
                // changed anything.
                RaveUser.RaveUserState initialState = getMetaUser().getState();

                attemptConnect(plugin, forceLogin, conflictResolutionPolicy, new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException exception) {

                        // Notify will tell if it was the first action
                        if (exception == null) {
                            boolean firstUse = initialState == RaveUser.RaveUserState.ANONYMOUS;
                            // The post-connect action is built and started immediately with null;
                            // on success its inner listener calls the caller's listener directly,
                            // so that listener must be non-null on this path.
                            createPostConnectAction(connectPluginKeyName, firstUse, new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException exception) {
                                    // Dismiss progress and delegate to client listener
                                    MidaLor.getProgress().dismiss();
                                    listener.onComplete(exception);
                                }
                            }).onComplete(null);
                        } else {
                            // Fail
                            MidaLor.getProgress().dismiss();
                            callSafely(TAG, listener, exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlinks a plugin from the current account after the disconnect policy approves. Checks run
     * in order: logged in, plugin registered, plugin has server identity. A plugin with neither an
     * auth key nor a third-party source is only logged out locally and reported as success.
     */
    private void disconnectFromInternal(final String connectPluginKeyName, final boolean performProviderLogout, final RaveCompletionListener listener) {
        // Must be logged in
        if (!MidaLor.isLoggedIn()) {
            callSafely(TAG, listener, new RaveException("Not logged in"));
            return;
        }

        RaveLog.d(TAG, "disconnectFrom");

        // Same pattern
        final RaveConnectPlugin plugin = pluginHost.getPlugin(connectPluginKeyName);
        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("No connect plugin registered by name " + connectPluginKeyName));
            return;
        }

        // Return immediate if no Rave keyname and not third party
        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            plugin.logOut();
            callSafely(TAG, listener, null);
            return;
        }

        final RaveDisconnectPolicy disconnectPolicy = getDisconnectPolicyFor(connectPluginKeyName);
        Runnable disconnectAction = new Runnable() {
            @Override
            public void run() {
                // The server call is wrapped in a Runnable so it can run either directly or after
                // an asynchronous policy approval.
                restAPI.disconnectViaPlugin(plugin, new RaveAuthRESTAPI.AuthConnectStateListener() {
                    @Override
                    public void onComplete(User user, Collection<String> handles, RaveConnectPlugin.ConnectState state, RaveException exception) {
                        // Error 432 is not treated as a failure
                        if (exception != null && exception.getErrorCode() != 432) {
                            // Unexpected error
                            callSafely(TAG, listener, exception);
                            return;
                        }

                        // Log out of the plugin if asked
                        if (performProviderLogout) {
                            plugin.logOut();
                        }

                        // Store the updated user
                        if (exception == null) {
                            saveToCurrentUser(user, handles, plugin.getThirdPartySource() != null);
                        }

                        callSafely(TAG, listener, null);
                    }
                });
            }
        };

        if (disconnectPolicy == null) {
            disconnectAction.run();
        } else {
            // A policy error ends the disconnect with that error wrapped; a refusal ends it with
            // RaveCanceledException and no server call.
            disconnectPolicy.onDisconnect(connectPluginKeyName, new RaveDisconnectResolutionCallback() {
                @Override
                public void finishDisconnectHandling(boolean isDisconnected, Exception exception) {
                    if (exception != null) {
                        callSafely(TAG, listener, new RaveException(exception));
                        return;
                    }
                    if (isDisconnected) {
                        disconnectAction.run();
                    } else {
                        callSafely(TAG, listener, new RaveCanceledException("Canceled"));
                    }
                }
            });
        }
    }

    @Override
    public void setMergePolicy(RaveMergePolicy mergePolicy) {
        this.mergePolicy = mergePolicy;
    }

    @Override
    public RaveMergePolicy getMergePolicy() {
        return mergePolicy;
    }

    @Override
    public RavePluginPersistenceManager getPluginPersistenceManager() {
        return pluginTokenManager;
    }

    @Override
    public void setLoginStatusListener(RaveLoginStatusListener loginStatusListener) {
        this.loginStatusListener = loginStatusListener;
    }

    @Override
    public void fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus status, RaveException exception) {
        RaveLog.d(TAG, "Firing login status " + status);
        if (loginStatusListener != null) {
            loginStatusListener.onLoginStatusChanged(status, exception);
        }
    }

    @Override
    public void setContext(Context context) {
        // Passes the new context to the login system, the REST client and the persistence manager;
        // the plugin host is not updated here.
        super.setContext(context);
        loginSystem.setContext(context);
        restAPI.setContext(context);
        pluginTokenManager.setContext(context);
    }

    @Override
    public RaveMetaUser getMetaUser() {
        // Every session check in this class, such as the sid, rave id and user state, reads
        // through this method.
        return loginSystem.getMetaUser();
    }

    @Override
    public void setLoginSystemRunListener(RaveCompletionListener loginSystemRunListener) {
        this.loginSystemRunListener = loginSystemRunListener;
    }

    // endregion Plugins private
}
