/*
 * Runs the SDK's login flow as a chain of asynchronous steps. Each step reports a result state,
 * stateMap names the step that runs next, and the done step ends the chain, notifies the caller's
 * listener and starts the oldest queued request. Public entry points such as didInitialize,
 * onStart, didNetworkChange, didLogOut and invalidSID each choose a starting step; while a chain
 * is running, a new request waits in actionQueue unless it is forced. The saved user (the
 * meta-user) lives in one SharedPreferences file, and the cross-app login state lives in a second
 * file that clearMetaUser leaves alone. Callbacks such as onNewSID, onUserUpdated and onSIDDeleted
 * keep the meta-user in step with the server, while the steps share the running flag, the volatile
 * Rave ID and the fatal-session flag.
 */
package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.RaveCrossAppLoginManager;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveCoreAppDataKeys;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreLeaderboards;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.core.RaveUserImpl;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.util.logger.RaveLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Runs the chain of login actions when the SDK is initialized or started, when the network
 * changes, or when a user logs out.
 * <p>
 * This is used by Rave Authentication Manager.
 *
 */
public class RaveLoginSystem extends RaveCoreSupport {
    private static final String TAG = "RaveLoginSystem";

    // Keys used to save/store UUID, SID, Username, and displayname
    private static final String SHARED_PREFERENCES_NAME = "RaveLoginManager";

    /**
     * Legacy flag that is only ever read: getMetaUser falls back to it, defaulting to true, when
     * no user-state string is saved, and nothing in this class writes it.
     */
    private static final String SHARED_PREF_KEY_IS_ANON = "co.midalor.sdk.isanon";
    /**
     * Written from RaveMetaUser.didLogOut by saveMetaUser and reset to false by clearMetaUser. A
     * true value makes RestoreUserAction, InferLoginAction and CALAction in default mode take
     * their DidLogout branches.
     */
    private static final String SHARED_PREF_KEY_IS_LOGGED_OUT = "co.midalor.sdk.isloggedout";

    /**
     * A saved Rave ID without a SID is what makes CheckSessionAction request a new session;
     * invalidSID and onSIDDeleted remove this value.
     */
    private static final String SHARED_PREF_KEY_SID = "co.midalor.sdk.sid";
    private static final String SHARED_PREF_KEY_RAVEID = "co.midalor.sdk.raveid";
    private static final String SHARED_PREF_KEY_DISPLAYNAME = "co.midalor.sdk.displayname";
    private static final String SHARED_PREF_KEY_USERNAME = "co.midalor.sdk.username";
    /**
     * Holds the RaveUserState name as written by toString. getMetaUser matches it ignoring case,
     * so "ANONYMOUS" and "anonymous" both restore as ANONYMOUS.
     */
    private static final String SHARED_PREF_KEY_USERSTATE = "co.midalor.sdk.userstate";
    /**
     * Legacy flag read only in getMetaUser's fallback; when true it wins over the anonymous flag
     * and yields PERSONALIZED.
     */
    private static final String SHARED_PREF_KEY_IS_PERSONALIZED = "co.midalor.sdk.ispersonalized";

    /**
     * The SID and UUID of one pending merge, kept across restarts. getQueuedMergeItem reports a
     * merge only when both keys are present, and writing nulls through queueMergeItem removes
     * both.
     */
    private static final String SHARED_PREF_KEY_QUEUED_MERGE_SID =
            "co.midalor.sdk.queued_merge_sid";
    private static final String SHARED_PREF_KEY_QUEUED_MERGE_UUID =
            "co.midalor.sdk.queued_merge_uuid";

    // We have a separate set of SharedPreferences that will not be cleared during clearMetaUser()
    private static final String STATIC_SHARED_PREFERENCES_NAME = "RaveLoginManager.static";
    /**
     * Stored as the RaveCALState ordinal, so reordering that enum's constants would change what
     * already saved values mean.
     */
    private static final String STATIC_SHARED_PREFERENCES_CAL_STATE =
            "co.midalor.sdk.calstate";

    private RaveAuthRESTAPI restAPI;
    /**
     * Requests that arrived while a chain was running, run oldest first; every access synchronizes
     * on the list itself.
     */
    private ArrayList<ActionQueueItem> actionQueue;
    private RaveAuthenticationManagerImpl authMgr;
    /**
     * Maps each step's result constant to the step that runs next. DoneActionResultState.Done has
     * no entry because runNextRaveLoginAction handles it itself.
     */
    private HashMap<ResultState, RaveLoginAction> stateMap;

    /**
     * One instance of each step is made in the constructor and reused by every chain. The step
     * classes have no fields, so anything shared between runs lives in this class's fields.
     */
    private CheckSessionAction checkSession;
    private RestoreUserAction restoreUser;
    private DeviceIdMigrationAction migrateDeviceId;
    private InferLoginAction inferLogin;
    private CALAction cal;
    private AutoGuestLoginAction autoGuestLogin;
    private AppDataKeysUpdateAction appDataKeysUpdateStatus;

    private RaveCrossAppLoginManager calManager;
    /**
     * Set by initVolatileRaveId when it generates a fresh UUID, and cleared by
     * AutoGuestLoginAction when it adopts that UUID as the guest's Rave ID.
     */
    private boolean isVolatileRaveIdPendingRegistration;
    // Set when a logout is requested while the chain is running
    private boolean logOutWhileRunning;

    /**
     * Set once a refresh of the current user completes in onNewSID, CALAction or
     * RestoreUserAction. While it is false, RestoreUserAction fetches the user before deciding;
     * logOutAndClearCache resets it.
     */
    private boolean haveCurrentUserData;

    /**
     * Set to true by runNextRaveLoginAction before each step and back to false only by
     * DoneRaveLoginAction. It therefore stays true for a whole chain, including the waits between
     * asynchronous steps.
     */
    private boolean running;

    /**
     * A Rave ID handed out by getVolatileRaveId before a user is saved. It is filled by
     * initVolatileRaveId and cleared when a chain reaches the done step.
     */
    private String temporaryVolatileRaveId;

    /**
     * Set when CheckSessionAction hit a fatal session error in the running chain; cleared at Done.
     */
    private boolean fatalSessionErrorSeen;

    /**
     * Builds every step once and wires stateMap. Example with nothing saved, no plugin token data
     * and auto guest login on: didInitialize runs RestoreUser (NothingToRestore), then CAL (say
     * NoCAL), then InferLogin (NoInferData), then AutoGuestLogin (MadeGuest), then
     * DeviceIdMigration (Done), then CheckSession (say HaveSession), then AppDataKeysUpdate
     * (Done), and then the done step ends the chain.
     */
    public RaveLoginSystem(Context context, RaveAuthenticationManagerImpl authMgr, RaveAuthRESTAPI restAPI) {
        super(context);
        this.authMgr = authMgr;

        this.restAPI = restAPI;

        actionQueue = new ArrayList<>();
        stateMap = new HashMap<>();

        restoreUser = new RestoreUserAction();
        migrateDeviceId = new DeviceIdMigrationAction();
        inferLogin = new InferLoginAction();
        cal = new CALAction();
        autoGuestLogin = new AutoGuestLoginAction();
        checkSession = new CheckSessionAction();
        appDataKeysUpdateStatus = new AppDataKeysUpdateAction();

        // The only step that reports DoneActionResultState.Done. It is reached from Sessionless
        // and from the app-data-keys result.
        DoneRaveLoginAction done = new DoneRaveLoginAction();

        haveCurrentUserData = false;

        //
        // Setup the chain
        // Edit this area if we need to change chain logic
        //
        stateMap.put(RestoreUserActionResultState.DidRestoreAuthenticatedUser, inferLogin);
        // A restored authenticated user still goes through inferred login. Anonymous, empty and
        // wrong-subscription restores try cross-app login first. A logged-out user goes straight
        // to guest login, and a missing SID skips ahead to device ID migration and the session
        // check.
        stateMap.put(RestoreUserActionResultState.DidRestoreAnonymousUser, cal);
        stateMap.put(RestoreUserActionResultState.NothingToRestore, cal);
        stateMap.put(RestoreUserActionResultState.DidRestoreWrongUserOnSubscription, cal);
        stateMap.put(RestoreUserActionResultState.DidLogout, autoGuestLogin);
        stateMap.put(RestoreUserActionResultState.SessionMissing, migrateDeviceId);

        // Whether or not cross-app login found an account, inferred login runs next; only the
        // logged-out result skips it.
        stateMap.put(CALActionResultState.CALFound, inferLogin);
        stateMap.put(CALActionResultState.NoCAL, inferLogin);
        stateMap.put(CALActionResultState.DidLogout, autoGuestLogin);

        // Only a successful inference skips guest login. Every other result goes to
        // AutoGuestLoginAction, which finishes at once when a Rave ID is already saved or the
        // setting is off.
        stateMap.put(InferLoginActionResultState.DidInfer, migrateDeviceId);
        stateMap.put(InferLoginActionResultState.NoInferData, autoGuestLogin);
        stateMap.put(InferLoginActionResultState.RecoverableError, autoGuestLogin);
        stateMap.put(InferLoginActionResultState.Offline, autoGuestLogin);
        stateMap.put(InferLoginActionResultState.DidLogout, autoGuestLogin);

        // Both guest results continue to device ID migration, whose single result leads to the
        // session check.
        stateMap.put(AutoGuestLoginActionResultState.MadeGuest, migrateDeviceId);
        stateMap.put(AutoGuestLoginActionResultState.Complete, migrateDeviceId);

        stateMap.put(DeviceIdMigrationActionResultState.Done, checkSession);

        // The app data keys status is refreshed only on this path, after a session was found or
        // created.
        stateMap.put(CheckSessionActionResultState.HaveSession, appDataKeysUpdateStatus);

        stateMap.put(CheckSessionActionResultState.Sessionless, done);

        // CheckSessionAction has already cleared the cache and CAL data before reporting this. The
        // chain therefore goes back through guest login and device ID migration to a second
        // session check.
        stateMap.put(CheckSessionActionResultState.FatalError, autoGuestLogin);

        stateMap.put(AppDataKeysState.Done, done);

        // Created last; setContext later passes any new context on to it.
        this.calManager = new RaveCrossAppLoginManager(context);
    }

    /**
     * Clears the saved meta-user from the shared prefs.
     */
    private void clearMetaUser() {
        // Writing null through putString removes the key in Android SharedPreferences. Afterwards
        // getMetaUser finds no state string and falls back to the legacy flags, normally giving
        // ANONYMOUS. The queued merge and the static CAL state are not touched. apply writes to
        // disk in the background, but reads through the same SharedPreferences see the change at
        // once.
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putBoolean(SHARED_PREF_KEY_IS_LOGGED_OUT, false);
        editor.putString(SHARED_PREF_KEY_DISPLAYNAME, null);
        editor.putString(SHARED_PREF_KEY_SID, null);
        editor.putString(SHARED_PREF_KEY_RAVEID, null);
        editor.putString(SHARED_PREF_KEY_USERNAME, null);

        editor.putString(SHARED_PREF_KEY_USERSTATE, null);
        editor.apply();

        Log.i("Tag", "Did a thing");
    }

    /**
     * Builds the meta-user for an account found by cross-app login. The state is only ever
     * ANONYMOUS or AUTHENTICATED, never PERSONALIZED, and the logged-out flag is cleared; the
     * caller sets the SID afterwards.
     */
    private RaveMetaUser createMetaUser(RaveCrossAppLoginManager.CALData calData) {
        RaveMetaUser metaUser = new RaveMetaUser();
        // No need to pull sid, it'll be created
        metaUser.setRaveId(calData.uuid);
        metaUser.setUsername(calData.username);
        metaUser.setDisplayName(calData.displayName);
        metaUser.setState(calData.isAnonymous ? RaveUser.RaveUserState.ANONYMOUS : RaveUser.RaveUserState.AUTHENTICATED);
        metaUser.setDidLogOut(false);
        return metaUser;
    }

    /**
     * Returns null unless both halves are saved, so a half-written pair counts as no queued merge.
     */
    private MergeItem getQueuedMergeItem() {
        String sid = getSharedPrefs().getString(SHARED_PREF_KEY_QUEUED_MERGE_SID, null);
        String uuid = getSharedPrefs().getString(SHARED_PREF_KEY_QUEUED_MERGE_UUID, null);

        if(sid != null && uuid != null) {
            MergeItem item = new MergeItem();
            item.sid  = sid;
            item.uuid = uuid;
            return item;
        }
        return null;
    }

    /**
     * Returns null when there is no context; getMetaUser handles that by returning an empty
     * meta-user.
     */
    private SharedPreferences getSharedPrefs() {
        if(getContext() != null)
            return getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        else
            return null;
    }

    /**
     * A separate file that clearMetaUser does not touch, so the CAL state outlives logouts and
     * cache clears.
     */
    private SharedPreferences getStaticSharedPrefs() {
        if(getContext() != null)
            return getContext().getSharedPreferences(STATIC_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        else
            return null;
    }

    /**
     * Runs when a new SID belongs to a different Rave ID than before. Unless the change came from
     * a merge, stored plugin data is cleared for every plugin except pluginKeyName. In both cases
     * the cache policy is then reset for the new user.
     */
    private void handleUserChanged(final String pluginKeyName, final boolean merged) {
        RaveLog.d(TAG, "User changed");

        // Clear all plugins except for the one that was just created
        if(!merged)
            authMgr.getPluginPersistenceManager().clearExcept(pluginKeyName);

        // Notifies other threads that we logged in as a different user so they can delete their
        // data.
        MidaLor.getManager().getCachePolicy().resetForNewUser();
    }

    /**
     * Calls listener exactly once. Without an old device ID there is one merge attempt with the
     * current ID. With an old ID, the current ID is tried first, and only a 453 error leads to a
     * second attempt with the old ID, whose outcome is passed on unchanged. Example: the current
     * ID fails with 453 and the old ID succeeds, so the listener gets the merged UUID and no
     * error.
     */
    private void mergeWithFallback(final String mergeDestRaveId, final String sid, final RaveAuthRESTAPI.AuthMergeListener listener) {
        final String deviceId = MidaLor.getManager().getDeviceIdManager().getDeviceId();
        final String oldDeviceId = MidaLor.getManager().getDeviceIdManager().getOldDeviceId();

        if(oldDeviceId != null) {
            restAPI.mergeAccountWith(mergeDestRaveId, deviceId, sid, new RaveAuthRESTAPI.AuthMergeListener() {
                @Override
                public void onComplete(final String uuid, final RaveException e) {
                    // Try again with the old device id, if we still have one
                    if(e != null && e.getErrorCode() == 453
                            && MidaLor.getManager().getDeviceIdManager().getOldDeviceId() != null) {
                        // The old ID is looked up again when the first attempt returns, rather
                        // than relying on the value captured before the call. The retry is skipped
                        // if no old ID is known any more by then.
                        restAPI.mergeAccountWith(mergeDestRaveId, oldDeviceId, sid, new RaveAuthRESTAPI.AuthMergeListener() {
                            @Override
                            public void onComplete(String uuid, RaveException e) {
                                listener.onComplete(uuid, e);
                            }
                        });
                        return;
                    }

                    listener.onComplete(uuid, e);
                }
            });
        // Use whatever we have saved
        } else {
            restAPI.mergeAccountWith(mergeDestRaveId, deviceId, sid, listener);
        }
    }

    /**
     * Keeps at most one pending merge: a new call overwrites the previous pair, and passing nulls
     * removes both keys. commit writes synchronously, so the pair is on disk before the caller
     * goes on to report its result.
     */
    private void queueMergeItem(String sid, String uuid) {
        getSharedPrefs().edit()
                .putString(SHARED_PREF_KEY_QUEUED_MERGE_SID, sid)
                .putString(SHARED_PREF_KEY_QUEUED_MERGE_UUID, uuid)
                .commit();
    }

    /**
     * Runs one step. From that step's completion callback it either runs the next step given by
     * stateMap or, at Done, finishes. The same listener is passed along every step and is called
     * only once, at Done. Because each completion calls back into this method, steps that complete
     * synchronously nest on the call stack for the length of the chain.
     */
    private void runNextRaveLoginAction(final RaveLoginAction action, final RaveCompletionListener listener) {
        running = true;
        action.run(new RaveLoginAction.ActionComplete() {
            // A step must report exactly once; a repeated call is logged with a stack trace.
            private boolean alreadyCompleted = false;
            @Override
            public void actionComplete(ResultState newState) {
                if (alreadyCompleted) {
                    RaveLog.e("RaveLoginSystem", "Invalid state action - actionComplete already called!", new Exception());
                }
                alreadyCompleted = true;
                // DoneRaveLoginAction has already cleared running, so a request made from inside
                // the listener starts straight away instead of being queued.
                if(newState == DoneActionResultState.Done) {
                    if (listener != null)
                        listener.onComplete(null);

                    // The oldest queued request is taken under the lock and run outside it, with
                    // its own listener. An empty queue leaves the system idle until the next
                    // request.
                    ActionQueueItem nextQueueItem = null;
                    synchronized (actionQueue) {
                        if (actionQueue.size() > 0) {
                            nextQueueItem = actionQueue.remove(0);
                        }
                    }

                    if (nextQueueItem != null)
                        runNextRaveLoginAction(nextQueueItem.action, nextQueueItem.listener);
                } else {
                    RaveLog.d(TAG, action.getClass().getSimpleName() + " returned result " + newState);
                    // Every result constant declared below, except DoneActionResultState.Done, has
                    // an entry in stateMap.
                    final RaveLoginAction nextAction = stateMap.get(newState);
                    if (nextAction == null) {
                        System.out.println("Next RaveLoginAction is null - wtf!");
                    } else {
                        runNextRaveLoginAction(nextAction, listener);
                    }
                }
            }
        });
    }

    /**
     * Stores the ordinal in the static file and writes synchronously; does nothing when there is
     * no context.
     */
    private void saveCALState(RaveAuthenticationManager.RaveCALState state) {
        SharedPreferences prefs = getStaticSharedPrefs();
        if(prefs != null)
            prefs.edit().putInt(STATIC_SHARED_PREFERENCES_CAL_STATE, state.ordinal()).commit();
    }

    /**
     * Saves the meta-user to the shared prefs.
     * @param metaUser The meta-user to save.
     */
    private void saveMetaUser(RaveMetaUser metaUser) {
        RaveLog.d(TAG, "Saving " + metaUser);
        // Every field is written on each save, so a null field removes its key. The state is
        // written with toString, so getState must not be null here. commit writes before
        // returning.
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putBoolean(SHARED_PREF_KEY_IS_LOGGED_OUT, metaUser.didLogOut());
        editor.putString(SHARED_PREF_KEY_DISPLAYNAME, metaUser.getDisplayName());
        editor.putString(SHARED_PREF_KEY_SID, metaUser.getSid());
        editor.putString(SHARED_PREF_KEY_RAVEID, metaUser.getRaveId());
        editor.putString(SHARED_PREF_KEY_USERNAME, metaUser.getUsername());

        editor.putString(SHARED_PREF_KEY_USERSTATE, metaUser.getState().toString());
        editor.commit();
    }

    /**
     * Called after onUserUpdated detects a login or level-up. Each cached leaderboard with a high
     * score is resubmitted directly, with its original timestamp, for the now logged-in user, and
     * a short toast is shown per score. The submissions are not awaited, and a failed one is only
     * logged.
     */
    private void transferAnonScoresToLoggedInUser() {
        for(final Leaderboard lb : MidaLor.getManager().getMeManager().getCache().loadLeaderboards()) {
            if(lb.getHighScore() != null) {
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Toast.makeText(getContext(),
                        "Transferring score to logged in user\n" +
                                "Score " + lb.getHighScore() + "\n" +
                                "Saved at " + format.format(lb.getHighScoreTimestamp()) + "\n" +
                                "Current time: " + format.format(new Date()), Toast.LENGTH_SHORT).show();

                ((RaveCoreLeaderboards)MidaLor.leaderboardsManager).submitScoreDirect(lb.getKey(), lb.getHighScore(), lb.getHighScoreTimestamp(), new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException e) {
                        if(e != null)
                            RaveLog.w(TAG, "Error transferring anonymous score ", e);
                        else
                            RaveLog.d(TAG, "Successfully transferred anonymous score for Leaderboard " + lb.getKey());
                    }
                });
            }
        }
    }

    /**
     * Copies the public user's identity and state, including NONE, onto the meta-user and leaves
     * the SID alone. Only an AUTHENTICATED state clears the logged-out flag.
     */
    private void updateMetaUser(RaveMetaUser metaUser, RaveUser user) {
        metaUser.setRaveId(user.getRaveId());
        metaUser.setUsername(user.getUsername());
        metaUser.setDisplayName(user.getDisplayName());
        metaUser.setState(user.getAccountState());

        if(user.getAccountState() == RaveUser.RaveUserState.AUTHENTICATED)
            metaUser.setDidLogOut(false);
    }

    /**
     * Same copy from the server user, whose state is a lowercase string mapped by getAccountState.
     * An unknown or null state maps to NONE and leaves the previous state in place. For example,
     * "authenticated" sets AUTHENTICATED and clears the logged-out flag, while "personalized" sets
     * PERSONALIZED and keeps the flag.
     */
    private void updateMetaUser(RaveMetaUser metaUser, User user) {
        metaUser.setRaveId(user.getUuid());
        metaUser.setUsername(user.getUsername());
        metaUser.setDisplayName(user.getDisplayName());

        RaveUser.RaveUserState mUserCoreUserState = getAccountState(user.getState());
        if(mUserCoreUserState != RaveUser.RaveUserState.NONE)
            metaUser.setState(mUserCoreUserState);

        if(mUserCoreUserState == RaveUser.RaveUserState.AUTHENTICATED)
            metaUser.setDidLogOut(false);
    }

    /**
     * Starts a chain at CALAction, or queues it if a chain is running.
     */
    public void checkCAL(final RaveCompletionListener listener) {
        runRaveLoginAction(cal, listener, false);
    }

    //
    // AUTHENTICATION
    // Report actions to us
    //

    public boolean checkForUserStateChange(User newUser, RaveMetaUser metaUser) {
        // Returns true for a login (no saved Rave ID, and the server user has a UUID) or a
        // level-up (saved ANONYMOUS, and the server says "authenticated"). onUserUpdated calls it
        // before updating the meta-user, because afterwards both sides would match. Example: saved
        // ANONYMOUS and server state "personalized" gives false. The string match is
        // case-sensitive, unlike getMetaUser's parsing.
        RaveLog.d(TAG, "onUserUpdated meta=" + metaUser.getState() + " user=" + newUser.getState());

        // Check for a login - meta user raveid == null and user raveuid is not null
        // Or a leveling up from anonymous to authenticated
        boolean justLoggedIn = metaUser.getRaveId() == null && newUser.getUuid() != null;
        boolean justLeveledUp = metaUser.getState() == RaveUser.RaveUserState.ANONYMOUS && newUser.getState() != null &&
                newUser.getState().equals("authenticated");
        if(justLoggedIn || justLeveledUp) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the saved user with a fresh RaveMetaUser that carries over only the logged-out
     * flag. Plugin data is cleared too unless keepPluginData is true.
     */
    public void clearCache(boolean keepPluginData) {
        RaveMetaUser metaUser = getMetaUser();
        RaveMetaUser newMetaUser = new RaveMetaUser(metaUser.didLogOut());
        saveMetaUser(newMetaUser);

        if(!keepPluginData)
            authMgr.getPluginPersistenceManager().clear();
    }

    /**
     * Initialization starts at RestoreUserAction; the listener is called when this chain, or the
     * queued one, reaches Done.
     */
    public void didInitialize(RaveCompletionListener listener) {
        runRaveLoginAction(restoreUser, listener, false);
    }

    /**
     * The logout flag is recorded only if a chain is currently running. The cache policy learns of
     * the logout at once, before the guest-login chain starts or waits in the queue.
     */
    public void didLogOut(final RaveCompletionListener listener) {
        if(running)
            logOutWhileRunning = true;

        MidaLor.getManager().getCachePolicy().onLogout();

        runRaveLoginAction(autoGuestLogin, listener, false);
    }

    /**
     * A network change reruns the whole chain from the restore step, exactly like initialization.
     */
    public void didNetworkChange(final RaveCompletionListener listener) {
        runRaveLoginAction(restoreUser, listener, false);
    }

    /**
     * Exact, case-sensitive match of the server's lowercase state names. Null and any other text
     * give NONE, which updateMetaUser treats as keeping the old state.
     */
    public RaveUser.RaveUserState getAccountState(String state) {
        if(state == null)
            return RaveUser.RaveUserState.NONE;
        if(state.equals("anonymous"))
            return RaveUser.RaveUserState.ANONYMOUS;
        if(state.equals("authenticated"))
            return RaveUser.RaveUserState.AUTHENTICATED;
        if(state.equals("personalized"))
            return RaveUser.RaveUserState.PERSONALIZED;

        return RaveUser.RaveUserState.NONE;
    }

    /**
     * A missing value reads as STATE_NONE's ordinal, and having no context also gives STATE_NONE.
     */
    public RaveAuthenticationManager.RaveCALState getCALState() {
        SharedPreferences prefs = getStaticSharedPrefs();
        if(prefs != null) {
            return RaveAuthenticationManager.RaveCALState.getState(prefs.getInt(STATIC_SHARED_PREFERENCES_CAL_STATE, RaveAuthenticationManager.RaveCALState.STATE_NONE.ordinal()));
        }
        return RaveAuthenticationManager.RaveCALState.STATE_NONE;
    }

    /**
     * Loads user data from shared preferences and returns it in a meta-user object.
     * @return the saved meta-user, or an empty one if there is no context
     */
    public RaveMetaUser getMetaUser() {
        SharedPreferences prefs = getSharedPrefs();
        if(prefs == null) {
            return new RaveMetaUser();
        }

        RaveMetaUser metaUser = new RaveMetaUser();
        metaUser.setDidLogOut(prefs.getBoolean(SHARED_PREF_KEY_IS_LOGGED_OUT, false));
        metaUser.setUsername(prefs.getString(SHARED_PREF_KEY_USERNAME, null));
        metaUser.setRaveId(prefs.getString(SHARED_PREF_KEY_RAVEID, null));
        metaUser.setDisplayName(prefs.getString(SHARED_PREF_KEY_DISPLAYNAME, null));
        metaUser.setSid(prefs.getString(SHARED_PREF_KEY_SID, null));

        // Null here means no state was ever saved, or clearMetaUser removed it.
        String stateName = prefs.getString(SHARED_PREF_KEY_USERSTATE, null);
        if(stateName == null) {
            // Fallback to the two boolean flags; with neither present, the default true gives
            // ANONYMOUS.
            boolean isAnon = prefs.getBoolean(SHARED_PREF_KEY_IS_ANON, true);

            // Migrating from old value
            boolean isPersonalized = prefs.getBoolean(SHARED_PREF_KEY_IS_PERSONALIZED, false);
            if(isPersonalized)
                metaUser.setState(RaveUser.RaveUserState.PERSONALIZED);
            else
                metaUser.setState(isAnon ? RaveUser.RaveUserState.ANONYMOUS : RaveUser.RaveUserState.AUTHENTICATED);
        } else {
            if (stateName.equalsIgnoreCase("anonymous")) {
                metaUser.setState(RaveUser.RaveUserState.ANONYMOUS);
            } else if (stateName.equalsIgnoreCase("personalized")) {
                metaUser.setState(RaveUser.RaveUserState.PERSONALIZED);
            } else {
                // Any text other than anonymous or personalized, including "AUTHENTICATED", is
                // restored as AUTHENTICATED.
                metaUser.setState(RaveUser.RaveUserState.AUTHENTICATED);
            }
        }

        return metaUser;
    }

    /**
     * Prefers the ID prepared for the current chain by initVolatileRaveId. Otherwise it falls back
     * to the saved Rave ID, which may be null.
     */
    public String getVolatileRaveId() {
        if(temporaryVolatileRaveId != null) return temporaryVolatileRaveId;

        RaveMetaUser metaUser = getMetaUser();
        return metaUser == null ? null : metaUser.getRaveId();
    }

    public boolean hasCurrentUserData() { return haveCurrentUserData; }

    /**
     * Picks a Rave ID before the chain has saved one. It tries the saved ID first, then the UUID
     * found by cross-app login if that UUID needs a new SID. If auto guest login is on and there
     * is still nothing, it makes a fresh UUID flagged for AutoGuestLoginAction to register. The
     * field is not reset first, so with no saved ID an earlier value is kept until Done clears it.
     */
    public void initVolatileRaveId() {
        RaveMetaUser metaUser = getMetaUser();
        if(metaUser.getRaveId() != null)
            temporaryVolatileRaveId = metaUser.getRaveId();

        // Checks CAL with whatever ID is known so far, passing false where CALAction passes its
        // saved-permission flag.
        RaveCrossAppLoginManager.CALResult calResult = calManager.update(temporaryVolatileRaveId, metaUser == null ? RaveUser.RaveUserState.NONE : metaUser.getState(), false);

        if (!calResult.noPermission) {
            if (calResult.needsNewSID) {
                // The user has been identified by Cross App Login, but a new SID is required
                temporaryVolatileRaveId = calResult.uuid;
            }
        }

        // Example: nothing is saved, CAL has no permission and the setting is on. A new UUID is
        // stored here and later becomes the guest's Rave ID, so an ID handed out earlier matches
        // the registered user.
        if (temporaryVolatileRaveId == null && RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
            temporaryVolatileRaveId = RaveAuthenticationManagerImpl.createUUID();
            isVolatileRaveIdPendingRegistration = true;
        }
    }

    /**
     * Clears the SID and attempts to re-retrieve user state
     */
    public void invalidSID(final RaveCompletionListener listener) {
        // The SID is removed before the check so that CheckSessionAction takes its create-session
        // path.
        RaveMetaUser metaUser = getMetaUser();
        metaUser.setSid(null);
        saveMetaUser(metaUser);

        // force is true, so the check starts at once even while another chain is running, instead
        // of waiting in the queue. It ends at Done like any chain.
        runRaveLoginAction(checkSession, listener, true);
    }

    /**
     * The logged-out flag is saved first so that clearCache, which keeps only that flag, carries
     * it into the fresh meta-user. Plugin data is cleared, listeners hear LOGGED_OUT, and then
     * didLogOut starts the guest-login chain.
     */
    public void logOutAndClearCache(final RaveCompletionListener listener) {
        RaveMetaUser metaUser = getMetaUser();
        metaUser.setDidLogOut(true);
        saveMetaUser(metaUser);

        clearCache(false);

        // The user has been logged out!
        haveCurrentUserData = false;

        ((RaveCoreAuthentication)MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT, null);

        didLogOut(listener);
    }

    /**
     * The previous Rave ID is read before the refresh; with no current user it is null, so any
     * refreshed ID counts as a change. Example: previous "a" and refreshed "b" calls
     * handleUserChanged. A failed refresh sets haveCurrentUserData to false and passes the error
     * to the listener.
     */
    public void onNewSID(String sid, final String pluginKeyName, final boolean merged, final RaveCompletionListener listener) {
        RaveLog.d(TAG, "onNewSID " + sid);

        // When a new SID is granted we:
        //   1) Save it to MetaUser
        //   2) Refresh the current user
        //   3) Check if the UUID changed

        // Save to metauser
        RaveMetaUser metaUser = getMetaUser();
        metaUser.setSid(sid);
        saveMetaUser(metaUser);

        // Pull the current user
        final String lastRaveID = MidaLor.getCurrentUser() == null ? null : MidaLor.getCurrentUser().getRaveId();

        MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException e) {
                if (e == null) {
                    // Did the UUID change?
                    haveCurrentUserData = true;
                    final String newRaveId = MidaLor.getCurrentUser().getRaveId();
                    if (!newRaveId.equals(lastRaveID))
                        handleUserChanged(pluginKeyName, merged);
                } else {
                    // We are in an error state and did not get user data
                    haveCurrentUserData = false;
                }

                if(listener != null)
                    listener.onComplete(e);
            }
        });
    }

    /**
     * Removes the saved SID and reports success at once; no chain is started.
     */
    public void onSIDDeleted(RaveCompletionListener listener) {
        RaveMetaUser metaUser = getMetaUser();
        metaUser.setSid(null);
        saveMetaUser(metaUser);

        if(listener != null)
            listener.onComplete(null);
    }

    /**
     * Should be called when the Rave SDK is started.
     */
    public void onStart(RaveCompletionListener callback) {
        // Start skips the restore step and begins at cross-app login.
        runRaveLoginAction(cal, callback, false);
    }

    /**
     * The change check compares the old meta-user with the new server user, so it must run before
     * updateMetaUser overwrites the meta-user. The CAL record is saved unless the user logged out,
     * and always in subscription mode. On a detected login or level-up, LOGGED_IN is fired and
     * anonymous high scores are resubmitted.
     */
    public void onUserUpdated(User user, RaveCompletionListener listener) {
        RaveMetaUser metaUser = getMetaUser();

        // Detects a login or a level-up from anonymous to authenticated
        boolean shouldContinue = checkForUserStateChange(user, metaUser);

        updateMetaUser(metaUser, user);

        // Save the user again
        saveMetaUser(metaUser);

        if(!metaUser.didLogOut() || RaveSettings.get(RaveSettings.General.CALMode).equals("subscription"))
            calManager.save(getContext(), user.getUsername(), user.getDisplayName(), user.getUuid(), getAccountState(user.getState()));

        if(shouldContinue) {
            ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);

            transferAnonScoresToLoggedInUser();
        }

        if(listener != null)
            listener.onComplete(null);
    }

    /**
     * Starts the step now when idle or forced; otherwise it appends the step and its listener to
     * actionQueue. A forced run does not look at the queue at all.
     */
    public void runRaveLoginAction(RaveLoginAction action, RaveCompletionListener listener, boolean force) {
        if(running && !force) {
            synchronized (actionQueue) {
                // Read again under the lock: a chain that reached Done meanwhile has drained the
                // queue, so this request starts at once instead.
                if (running) {
                    ActionQueueItem queuedAction = new ActionQueueItem();
                    queuedAction.action = action;
                    queuedAction.listener = listener;
                    actionQueue.add(queuedAction);
                    return;
                }
            }
        }
        runNextRaveLoginAction(action, listener);
    }

    /**
     * Opting back in saves STATE_NONE rather than STATE_ENABLED. setContext, or CALAction when
     * auto cross-app login is on, later marks it enabled if CAL turns out to be available.
     */
    public void setCALOptOut(boolean optOut) {
        if(optOut)
            saveCALState(RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT);
        else
            saveCALState(RaveAuthenticationManager.RaveCALState.STATE_NONE);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        calManager.setContext(context);

        // If CAL is available and no state was saved yet, mark it as enabled
        if(getCALState() == RaveAuthenticationManager.RaveCALState.STATE_NONE) {
            // The probe uses no Rave ID. If permission is missing, STATE_NONE stays saved, so the
            // next setContext probes again.
            RaveCrossAppLoginManager.CALResult result = calManager.update(null, RaveUser.RaveUserState.NONE, false);
            if(!result.noPermission) {
                saveCALState(RaveAuthenticationManager.RaveCALState.STATE_ENABLED);
            }
        }
    }

    public void setHasCurrentUserData(boolean value) {
        haveCurrentUserData = value;
    }

    //
    // Chain Item logic blocks
    //
    /**
     * Makes sure the saved user has a session: processes any queued merge first, then creates
     * or recovers the session if the SID is missing.
     */
    private class CheckSessionAction implements RaveLoginAction {
        /**
         * Replays the merge saved by CALAction, merging into item.uuid with the saved SID.
         * Offline, the listener gets no error and the item stays queued. A no-network error also
         * keeps the item, while success and any other error remove it. Without an item the method
         * returns without calling the listener, which is why run checks for an item first.
         */
        private void processQueuedMergeRequest(final RaveCompletionListener listener) {
            MergeItem item = getQueuedMergeItem();
            if(item == null) return;

            if(MidaLor.isOfflineMode()) {
                if(listener != null)
                    listener.onComplete(null);
                return;
            }

            mergeWithFallback(item.uuid, item.sid, new RaveAuthRESTAPI.AuthMergeListener() {
                @Override
                public void onComplete(String uuid, RaveException exception) {
                    if(exception != null && exception instanceof RaveNoNetworkException) {
                        if(listener != null)
                            listener.onComplete(exception);
                    } else {
                        queueMergeItem(null, null);
                        if(listener != null)
                            listener.onComplete(exception);
                    }
                }
            });
        }

        /**
         * Uses the iterator's next plugin, so the caller must have checked hasNext. A plugin with
         * no token, or with neither a Rave auth key nor a third-party source, is skipped. The
         * first usable plugin's session attempt gives the final result; a failure there does not
         * move on to later plugins.
         */
        private void recoverSessionUsingPlugin(final Iterator<?> iterator, final RaveCompletionListener listener) {
            final RaveConnectPlugin _currentPlugin = (RaveConnectPlugin)iterator.next();
            if (_currentPlugin.getCurrentToken() == null || (_currentPlugin.getRaveAuthKey() == null && _currentPlugin.getThirdPartySource() == null)) {
                recoverSessionsDoNextOrDone(iterator, listener);
            } else {
                authMgr.attemptCreateSessionWithRegisterFallback(_currentPlugin, false, listener);
            }
        }

        /**
         * When no plugin is left, the listener gets an error, which runMainLogic turns into
         * Sessionless.
         */
        private void recoverSessionsDoNextOrDone(Iterator<?> iterator, RaveCompletionListener listener) {
            if(iterator.hasNext()) {
                recoverSessionUsingPlugin(iterator, listener);
            } else {
                if(listener != null)
                    listener.onComplete(new RaveException("No plugins could create a session"));
            }
        }

        /**
         * Decides from the saved user alone. No Rave ID gives Sessionless. A Rave ID and a SID
         * give HaveSession without asking the server. A Rave ID without a SID requests a new
         * session unless offline.
         */
        private void runMainLogic(final ActionComplete actionComplete) {
            final RaveMetaUser user = getMetaUser();
            if (user.getRaveId() == null) {
                actionComplete.actionComplete(CheckSessionActionResultState.Sessionless);
            } else if (user.getSid() == null) {
                if(MidaLor.isOfflineMode()) {
                    actionComplete.actionComplete(CheckSessionActionResultState.Sessionless);
                    return;
                }
                restAPI.createSession(null, user.getRaveId(), new RaveAuthRESTAPI.AuthSidListener() {
                    @Override
                    public void onComplete(String sid, RaveException exception) {
                        if (exception == null) {
                            // handleUserChanged receives a null plugin key here. The refresh error
                            // is ignored, and the result is HaveSession either way.
                            onNewSID(sid, null, false, new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException e) {
                                    actionComplete.actionComplete(CheckSessionActionResultState.HaveSession);
                                }
                            });
                        } else {
                            // Clear cache so we get new uuid
                            if (exception.getErrorCode() == 700 || exception.getErrorCode() == 403) {
                                clearCache(false);
                                calManager.clearCALData();
                                // One fresh start per chain: a server that keeps refusing sessions
                                // would otherwise loop through autoGuestLogin for ever.
                                if (fatalSessionErrorSeen) {
                                    actionComplete.actionComplete(CheckSessionActionResultState.Sessionless);
                                } else {
                                    fatalSessionErrorSeen = true;
                                    actionComplete.actionComplete(CheckSessionActionResultState.FatalError);
                                }
                            } else {
                                // Authenticated and personalized users try to rebuild a session
                                // through their connect plugins. An anonymous user is logged in
                                // again as a guest with the same Rave ID.
                                if(user.getState() != RaveUser.RaveUserState.ANONYMOUS) {
                                    Iterator<?> iterator = authMgr.getConnectPlugins().iterator();
                                    if(iterator.hasNext()) {
                                        recoverSessionUsingPlugin(iterator, new RaveCompletionListener() {
                                            @Override
                                            public void onComplete(RaveException e) {
                                                if (e == null) actionComplete.actionComplete(CheckSessionActionResultState.HaveSession);
                                                else actionComplete.actionComplete(CheckSessionActionResultState.Sessionless);
                                            }
                                        });
                                    } else {
                                        actionComplete.actionComplete(CheckSessionActionResultState.Sessionless);
                                    }
                                } else {
                                    authMgr.loginAsGuest(user.getRaveId(), new RaveCompletionListener() {
                                        @Override
                                        public void onComplete(RaveException e) {
                                            if(e == null) actionComplete.actionComplete(CheckSessionActionResultState.HaveSession);
                                            else actionComplete.actionComplete(CheckSessionActionResultState.Sessionless);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            } else {
                actionComplete.actionComplete(CheckSessionActionResultState.HaveSession);
            }
        }

        @Override
        public void run(final ActionComplete actionComplete) {
            // A merge queued while offline runs before the session logic, and the main logic runs
            // whatever the merge result was.
            if(getQueuedMergeItem() != null) {
                processQueuedMergeRequest(new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException e) {
                        runMainLogic(actionComplete);
                    }
                });
            } else {
                runMainLogic(actionComplete);
            }
        }
    }

    /**
     * Looks up a UUID from cross-app login. After finding a UUID, attempts to merge the current session
     * with that UUID.
     */
    private class CALAction implements RaveLoginAction {
        /**
         * With an old device ID, the first attempt uses the createSession overload that sends the
         * current device ID, and a 403 repeats it with the old ID. Without an old ID, the current
         * device ID is passed directly. authSidListener gets one result in each case.
         */
        private void createSessionWithFallback(final String username, final String uuid, final RaveAuthRESTAPI.AuthSidListener authSidListener) {
            final String deviceId = MidaLor.getManager().getDeviceIdManager().getDeviceId();
            final String oldDeviceId = MidaLor.getManager().getDeviceIdManager().getOldDeviceId();
            if(oldDeviceId != null) {
                restAPI.createSession(username, uuid, new RaveAuthRESTAPI.AuthSidListener() {
                    @Override
                    public void onComplete(String sid, RaveException exception) {
                        if(exception != null && exception.getErrorCode() == 403) {
                            restAPI.createSession(username, uuid, oldDeviceId, authSidListener);
                        } else {
                            authSidListener.onComplete(sid, exception);
                        }
                    }
                });
            } else {
                restAPI.createSession(username, uuid, deviceId, authSidListener);
            }
        }

        /**
         * Says whether the saved user should be merged into the CAL account before a session is
         * created for it. With no saved permission and an anonymous CAL account, the answer is
         * false at once. Otherwise it is true only when a saved user has a Rave ID and a SID and
         * is not AUTHENTICATED. Example: a saved anonymous guest with a session meets an
         * authenticated CAL account, so the guest is merged first.
         */
        private boolean shouldMergeBeforeCreatingSession(RaveCrossAppLoginManager.CALResult result, boolean previouslyHadPermission) {
            // No previous permissions means we can just create the session
            if(!previouslyHadPermission && result.isAnonymous)
                return false;

            RaveMetaUser metaBeforeUpdate = getMetaUser();
            String currentRaveId = metaBeforeUpdate.getRaveId();

            boolean userIsNotAuth = metaBeforeUpdate.getState() != RaveUser.RaveUserState.AUTHENTICATED;
            boolean alreadyHandledLogin = metaBeforeUpdate.getSid() != null && currentRaveId != null && userIsNotAuth;

            return alreadyHandledLogin;
        }

        @Override
        public void run(final ActionComplete complete) {
            // If the user is logged out:
            //   1) If the user is in subscription mode, lookup should always be attempted
            //   2) If the user is in default mode, the current user should not be completely
            //      logged in again
            if (getMetaUser().didLogOut() && RaveSettings.get(RaveSettings.General.CALMode).equals("default")) {
                complete.actionComplete(CALActionResultState.DidLogout);
                return;
            }

            final RaveMetaUser metaBeforeUpdate = getMetaUser();

            // The user may already have a session if they re-installed the app and were just
            // identified via cross app login
            final RaveAuthenticationManager.RaveCALState calState = getCALState();
            // True exactly when the saved CAL state is STATE_NO_PERMISSION, which this step saves
            // when a lookup finds no permission.
            final boolean hadPreviousPermissions = calState == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION;
            final RaveCrossAppLoginManager.CALResult calData = calManager.update(metaBeforeUpdate.getRaveId(), metaBeforeUpdate.getState(), hadPreviousPermissions);

            // Without permission the step ends with NoCAL.
            if (calData.noPermission) {
                // Remember that permission is missing unless the user opted out
                if (calState != RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT) {
                    saveCALState(RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION);
                }

                complete.actionComplete(CALActionResultState.NoCAL);
            } else {
                // With permission, the state is marked enabled only when auto cross-app login is
                // switched on.
                if(RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin) && calState != RaveAuthenticationManager.RaveCALState.STATE_ENABLED)
                    saveCALState(RaveAuthenticationManager.RaveCALState.STATE_ENABLED);

                // Permission but no CAL account also gives NoCAL.
                if (calData.uuid == null) {
                    complete.actionComplete(CALActionResultState.NoCAL);
                } else {
                    if (!calData.needsNewSID) {
                        // The user has been restored as a subscription-only login and requires no new SID
                        complete.actionComplete(CALActionResultState.CALFound);
                    } else {
                        // Receives the session result from either path below. Only a 401 ends with
                        // NoCAL. Any other error still saves the CAL account as the meta-user,
                        // with whatever SID came back; in the queued-merge cases below that SID is
                        // null, and CheckSessionAction creates a session later.
                        final RaveAuthRESTAPI.AuthSidListener authSidListener = new RaveAuthRESTAPI.AuthSidListener() {
                            @Override
                            public void onComplete(String sid, RaveException exception) {
                                if (exception != null) {
                                    if (exception.getErrorCode() == 401) {
                                        // A cross app login uuid (account) was identified that doesn't exist in our system
                                        complete.actionComplete(CALActionResultState.NoCAL);
                                        return;
                                    }
                                }

                                // At this point the user becomes "known" to the SDK.
                                RaveMetaUser metaUser = createMetaUser(calData);
                                metaUser.setSid(sid);

                                saveMetaUser(metaUser);

                                // A local current-user record is built from the new meta-user. The
                                // enum name is lowercased, so ANONYMOUS becomes "anonymous", the
                                // form getAccountState reads.
                                User currentUser = new User();
                                currentUser.setDisplayName(metaUser.getDisplayName());
                                currentUser.setUsername(metaUser.getUsername());
                                currentUser.setUuid(metaUser.getRaveId());
                                currentUser.setState(metaUser.getState().toString().toLowerCase());
                                currentUser.setDisplayName(metaUser.getDisplayName());
                                saveToCurrentUser(currentUser, null, true);

                                // CALFound is reported whether or not this refresh succeeds; only
                                // a successful one copies the server's state into the meta-user
                                // and fires LOGGED_IN. Offline there is no refresh, and LOGGED_IN
                                // is fired from the CAL record alone.
                                if(!MidaLor.isOfflineMode()) {
                                    // Tries to get the current user to determine if the user has leveled up
                                    MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
                                        @Override
                                        public void onComplete(RaveException e) {
                                            if(e == null) {
                                                haveCurrentUserData = true;

                                                RaveUserImpl currentUser = MidaLor.getCurrentUser();
                                                if (currentUser != null) {
                                                    updateMetaUser(metaUser, currentUser);
                                                    saveMetaUser(metaUser);

                                                    ((RaveCoreAuthentication)MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);

                                                    if(metaUser.getState() != RaveUser.RaveUserState.ANONYMOUS)
                                                        RaveToast.showWelcomeToast(getContext(), true);
                                                }
                                            }

                                            complete.actionComplete(CALActionResultState.CALFound);
                                        }
                                    });

                                } else {
                                    ((RaveCoreAuthentication)MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
                                    complete.actionComplete(CALActionResultState.CALFound);
                                }
                            }
                        };

                        // If there's an anonymous user that's already logged in
                        if (shouldMergeBeforeCreatingSession(calData, hadPreviousPermissions)) {
                            // Offline, the merge is saved for CheckSessionAction with the guest's
                            // current SID and the CAL UUID. The step then continues as a
                            // no-network failure, which saves the CAL account without a SID.
                            if(MidaLor.isOfflineMode()) {
                                // Queue the merge-before-create session, no SID is available for this at the moment!
                                queueMergeItem(getMetaUser().getSid(), calData.uuid);
                                authSidListener.onComplete(null, new RaveNoNetworkException("No network"));
                            } else {
                                mergeWithFallback(calData.uuid, null, new RaveAuthRESTAPI.AuthMergeListener() {
                                    @Override
                                    public void onComplete(String uuid, RaveException exception) {
                                        // Errors other than no network are only logged, and the
                                        // session is created anyway.
                                        if (exception != null) {
                                            RaveLog.d(TAG, "Got an exception while trying to merge " + exception.getMessage(), exception);
                                            if (exception instanceof RaveNoNetworkException) {
                                                // Queue the merge-before-create session
                                                queueMergeItem(getMetaUser().getSid(), calData.uuid);
                                                authSidListener.onComplete(null, new RaveNoNetworkException("No network"));
                                                return;
                                            }
                                        } else RaveLog.d(TAG, "Merged into uuid " + uuid);

                                        createSessionWithFallback(calData.username, calData.uuid, authSidListener);
                                    }
                                });
                            }
                        } else {
                            createSessionWithFallback(calData.username, calData.uuid, authSidListener);
                        }
                    }
                }
            }
        }

    }

    /**
     * Refreshes the app data keys status and reports Done whatever the outcome; stateMap reaches
     * this step only after HaveSession.
     */
    public class AppDataKeysUpdateAction implements RaveLoginAction {
        @Override
        public void run(final ActionComplete complete) {
            ((RaveCoreAppDataKeys)MidaLor.appDataKeysManager).updateStatus(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException e) {
                    complete.actionComplete(AppDataKeysState.Done);
                }
            });
        }
    }

    /**
     * Attempts to make the user identifiable by migrating tokens from third party SSO data
     * through the RaveConnectPlugins. If any token is found and an attempt completes, the chain
     * advances even if the token is invalid.
     */
    private class InferLoginAction implements RaveLoginAction {
        /**
         * True when any connect plugin holds token data that could be migrated; if none does, the
         * whole step is skipped.
         */
        private boolean areRaveConnectPluginAttemptsAvailable() {
            for(RaveConnectPlugin plugin : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins())
                if(plugin.hasMigratableTokenData()) {
                    return true;
                }

            return false;
        }

        private void attemptInferredDoNextOrDone(Iterator<?> iterator, RaveCompletionListener listener) {
            if(iterator.hasNext()) {
                attemptInferredLogin(iterator, listener);
            } else {
                if(listener != null)
                    listener.onComplete(new RaveException("No plugins could create a session"));
            }
        }

        /**
         * Walks the plugins one at a time through the shared iterator; a plugin qualifies if it
         * has migratable data and no current token. If the import policy declines, the walk stops
         * with success and later plugins are not tried. A failed migration clears that plugin's
         * data and moves on. A migration that yields a token runs the post-import action and
         * stops, while one that yields no token moves on.
         */
        private void attemptInferredLogin(final Iterator<?> iterator, final RaveCompletionListener listener) {
            final RaveConnectPlugin plugin = (RaveConnectPlugin) iterator.next();
            if(plugin.hasMigratableTokenData() && plugin.getCurrentToken() == null) {
                if(!authMgr.getTokenImportPolicyFor(plugin.getKeyName()).shouldImportToken(plugin.getKeyName())) {
                    if(listener != null) {
                        listener.onComplete(null);
                    }
                    return;
                }

                RaveLog.d(TAG, "Attempting token migration for " + plugin.getDisplayName());
                plugin.attemptTokenMigration(new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException exception) {
                        RaveLog.d(TAG, "Token migration complete for " + plugin.getDisplayName());
                        if(exception != null) {
                            authMgr.getPluginPersistenceManager().clearPluginData(plugin.getKeyName());
                            attemptInferredDoNextOrDone(iterator, listener);
                        } else {
                            if (plugin.getCurrentToken() != null) {
                                authMgr.getTokenImportPolicyFor(plugin.getKeyName()).performPostImportAction(plugin.getKeyName(), new RaveCompletionListener() {
                                    @Override
                                    public void onComplete(RaveException e) {
                                        // Both outcomes report success. Whether login was inferred
                                        // is decided afterwards by MidaLor.isAuthenticated().
                                        if(e == null) {
                                            RaveLog.d(TAG, "Successfully inferred login with " + plugin.getDisplayName());
                                            if (listener != null)
                                                listener.onComplete(null);
                                        } else {
                                            if(listener != null)
                                                listener.onComplete(null);
                                        }
                                    }
                                });
                            } else {
                                attemptInferredDoNextOrDone(iterator, listener);
                            }
                        }
                    }
                });
            } else {
                attemptInferredDoNextOrDone(iterator, listener);
            }
        }

        /**
         * Checks run in order: no migratable data, then offline, then logged out. An offline,
         * logged-out user with token data therefore reports Offline; all three lead to guest login
         * anyway.
         */
        @Override
        public void run(final ActionComplete complete) {
            // If no connect plugins are available or valid, do not block anything
            if (!areRaveConnectPluginAttemptsAvailable()) {
                complete.actionComplete(InferLoginActionResultState.NoInferData);
                return;
            }

            if(MidaLor.isOfflineMode()) {
                complete.actionComplete(InferLoginActionResultState.Offline);
                return;
            }

            if(getMetaUser().didLogOut()) {
                complete.actionComplete(InferLoginActionResultState.DidLogout);
                return;
            }

            MidaLor.authenticationManager.getConnectPlugins();
            // Take any plugin that has an unsaved token and attempt to log in
            attemptInferredLogin(authMgr.getConnectPlugins().iterator(), new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException e) {
                    // The progress UI is dismissed whatever the walk's outcome.
                    MidaLor.getProgress().dismiss();

                    // The result depends on MidaLor.isAuthenticated(), not on e. An exhausted
                    // plugin list and a declined import are judged the same way.
                    if(MidaLor.isAuthenticated()) {
                        complete.actionComplete(InferLoginActionResultState.DidInfer);
                    } else {
                        complete.actionComplete(InferLoginActionResultState.RecoverableError);
                    }
                }
            });

        }
    }

    /**
     * Registers the new device ID and then the old device ID with the server. Unless the old
     * device ID could not be sent for lack of network, the device ID upgrade is completed.
     */
    private class DeviceIdMigrationAction implements RaveLoginAction {
        @Override
        public void run(final ActionComplete complete) {
            // A missing meta-user or SID ends the step at once, so migration waits for a later
            // chain that has a session.
            RaveMetaUser user = getMetaUser();
            if (user == null || user.getSid() == null) {
                // No SID, so there is nothing to sync with
                complete.actionComplete(DeviceIdMigrationActionResultState.Done);
                return;
            }

            final String newDeviceId = MidaLor.getManager().getDeviceIdManager().getDeviceId();
            final String oldDeviceId = MidaLor.getManager().getDeviceIdManager().getOldDeviceId();

            // The error from registering the new ID is ignored; only the old ID's result decides
            // whether the upgrade is completed.
            if(oldDeviceId != null) {
                // Sync the new deviceid to backend
                ((RaveCoreAuthentication)MidaLor.authenticationManager).registerDeviceId(newDeviceId, new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException exception) {
                        // Sync the old deviceid to backend
                        ((RaveCoreAuthentication)MidaLor.authenticationManager).registerDeviceId(oldDeviceId, new RaveCompletionListener() {
                            @Override
                            public void onComplete(RaveException exception) {
                                // Example: registering the old ID fails for lack of network, so
                                // the upgrade stays open and both IDs are registered again by the
                                // next chain that has a SID. Any other error still completes it.
                                boolean networkFailure = exception instanceof RaveNoNetworkException;
                                if (!networkFailure) {
                                    MidaLor.getManager().getDeviceIdManager().completeDeviceIdUpgrade();
                                }

                                complete.actionComplete(DeviceIdMigrationActionResultState.Done);
                            }
                        });
                    }
                });
            } else {
                // No old deviceid, just complete
                complete.actionComplete(DeviceIdMigrationActionResultState.Done);
            }
        }
    }

    /**
     * Restores the previously saved user from the shared prefs.
     */
    private class RestoreUserAction implements RaveLoginAction {
        @Override
        public void run(final ActionComplete complete) {
            // Checks run in order: nothing saved, subscription mode, a refresh of the current user
            // when needed, logged out, then state.
            RaveMetaUser existingRaveMetaUser = getMetaUser();

            // Previous user is restored based on raveUid in shared prefs
            if (existingRaveMetaUser.getRaveId() == null) {
                complete.actionComplete(RestoreUserActionResultState.NothingToRestore);
                return;
            }

            // In subscription mode, any previously logged in user is invalid - so log out the user
            // now as if the app had never been opened.
            if(existingRaveMetaUser != null && RaveSettings.get(RaveSettings.General.CALMode).equals("subscription")) {
                // Subscription mode discards any saved user, and the chain continues with
                // cross-app login.
                clearMetaUser();
                complete.actionComplete(RestoreUserActionResultState.DidRestoreWrongUserOnSubscription);
                return;
            }

            // If the SDK doesn't already have up to date user data, fetch it now
            if (!haveCurrentUserData) {
                // This is network call to update current user
                RaveLog.d(TAG, "Do not have current user data");
                // Offline, the saved user is announced without a refresh and the checks after this
                // block decide the result.
                if(!MidaLor.isOfflineMode()) {
                    // Without a SID the user is not refreshed. LOGGED_IN is fired for the saved
                    // user, and SessionMissing sends the chain through device ID migration, which
                    // finishes at once without a SID, to the session check that creates a session.
                    if (existingRaveMetaUser.getSid() == null) {
                        ((RaveCoreAuthentication)MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
                        complete.actionComplete(RestoreUserActionResultState.SessionMissing);
                        return;
                    }

                    MidaLor.usersManager.updateCurrent(new RaveCompletionListener() {
                        @Override
                        public void onComplete(RaveException e) {
                            haveCurrentUserData = true;

                            // The meta-user is read again after the refresh, and the decisions
                            // below use that newer copy rather than the one read at the start.
                            RaveMetaUser metaUser = getMetaUser();

                            ((RaveCoreAuthentication)MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);

                            RaveLog.d(TAG, "User state is " + metaUser.getState());
                            // Only non-anonymous users get the welcome toast; false is passed
                            // here, whereas CALAction passes true.
                            if(metaUser.getState() != RaveUser.RaveUserState.ANONYMOUS)
                                RaveToast.showWelcomeToast(getContext(), false);

                            if (metaUser.didLogOut()) {
                                complete.actionComplete(RestoreUserActionResultState.DidLogout);
                                return;
                            }

                            if (metaUser.getState() == RaveUser.RaveUserState.AUTHENTICATED)
                                complete.actionComplete(RestoreUserActionResultState.DidRestoreAuthenticatedUser);
                            else {
                                complete.actionComplete(RestoreUserActionResultState.DidRestoreAnonymousUser);
                            }
                        }
                    });
                    return;
                } else {
                    ((RaveCoreAuthentication)MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
                    if(existingRaveMetaUser.getState() != RaveUser.RaveUserState.ANONYMOUS)
                        RaveToast.showWelcomeToast(getContext(), false);
                }
            } else {
                // With fresh data no event or toast is fired, but the checks below still run.
                RaveLog.d(TAG, "Have current user data");
            }

            // If the user had been explicitly logged out previously
            if (existingRaveMetaUser.didLogOut()) {
                complete.actionComplete(RestoreUserActionResultState.DidLogout);
                return;
            }

            if (existingRaveMetaUser.getState() == RaveUser.RaveUserState.AUTHENTICATED)
                complete.actionComplete(RestoreUserActionResultState.DidRestoreAuthenticatedUser);
            else {
                complete.actionComplete(RestoreUserActionResultState.DidRestoreAnonymousUser);
            }
        }
    }

    /**
     * AutoGuestLogin logs in the user as a guest when auto guest login is enabled and no user
     * is saved, so the user is identifiable.
     */
    private class AutoGuestLoginAction implements RaveLoginAction {
        @Override
        public void run(final ActionComplete complete) {
            // Two early exits report Complete without making a guest: the setting is off, or a
            // Rave ID is already saved.
            if (!RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
                complete.actionComplete(AutoGuestLoginActionResultState.Complete);
                return;
            }
            if(getMetaUser().getRaveId() != null){
                complete.actionComplete(AutoGuestLoginActionResultState.Complete);
                return;
            }


            // Keep the logged-out flag of the saved user for the new guest user
            final RaveMetaUser user = new RaveMetaUser(getMetaUser().didLogOut());
            // A UUID prepared by initVolatileRaveId and not yet registered is used once, so the ID
            // already given out by getVolatileRaveId becomes the guest's ID. Otherwise a new UUID
            // is made.
            if (temporaryVolatileRaveId != null && isVolatileRaveIdPendingRegistration) {
                user.setRaveId(temporaryVolatileRaveId);
                isVolatileRaveIdPendingRegistration = false;
            } else {
                String raveId = RaveAuthenticationManagerImpl.createUUID();
                user.setRaveId(raveId);
            }
            user.setState(RaveUser.RaveUserState.ANONYMOUS);
            saveMetaUser(user);

            // The local current user is set to the anonymous guest before any server call, so it
            // exists even offline.
            User currentUser = new User();
            currentUser.setUuid(user.getRaveId());
            currentUser.setUsernameState("anonymous");
            currentUser.setState("anonymous");
            saveToCurrentUser(currentUser, null, true);

            // In offline mode there is no server login; the guest is logged in locally.
            if(MidaLor.isOfflineMode()) {
                // Need to make sure the SDK knows anonymous user is created
                ((RaveCoreAuthentication)MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);

                complete.actionComplete(AutoGuestLoginActionResultState.MadeGuest);
            } else {
                // LOGGED_IN and MadeGuest are reported whether or not the server login returned an
                // error.
                authMgr.loginAsGuest(user.getRaveId(), new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException e) {
                        ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);

                        complete.actionComplete(AutoGuestLoginActionResultState.MadeGuest);
                    }
                });
            }
        }
    }

    private class DoneRaveLoginAction implements RaveLoginAction {
        @Override
        public void run(ActionComplete complete) {
            // Per-chain state is reset here. running is cleared before Done is reported, so a
            // request started from the caller's listener runs directly.
            temporaryVolatileRaveId = null;
            fatalSessionErrorSeen = false;
            RaveLog.d(TAG, "Done");
            boolean loggedOutWhileRunning = logOutWhileRunning;

            running = false;

            complete.actionComplete(DoneActionResultState.Done);
        }
    }

    //
    // Result States
    //
    enum AutoGuestLoginActionResultState implements ResultState {
        /**
         * Complete means no guest was made; both values lead to DeviceIdMigrationAction.
         */
        MadeGuest, Complete
    }

    enum AppDataKeysState implements ResultState {
        Done
    }
    enum CheckSessionActionResultState implements ResultState {
        /**
         * HaveSession leads to the app data keys update, Sessionless to the done step, and
         * FatalError to guest login.
         */
        HaveSession, Sessionless, FatalError
    }

    enum CALActionResultState implements ResultState {
        /**
         * DidLogout is reported only in default CAL mode; subscription mode looks up the account
         * even for a logged-out user.
         */
        CALFound, NoCAL, DidLogout
    }

    enum DeviceIdMigrationActionResultState implements ResultState {
        Done
    }

    enum DoneActionResultState implements ResultState {
        /**
         * Reported only by DoneRaveLoginAction, and handled by runNextRaveLoginAction instead of
         * stateMap.
         */
        Done
    }

    enum InferLoginActionResultState implements ResultState {
        /**
         * NoInferData and Offline can be reported for a logged-out user, because those checks come
         * before the logout check.
         */
        DidInfer, NoInferData, RecoverableError, Offline, DidLogout
    }

    enum RestoreUserActionResultState implements ResultState {
        /**
         * SessionMissing is reported only when online; offline, the restored state decides the
         * result.
         */
        DidRestoreAuthenticatedUser, DidRestoreAnonymousUser, NothingToRestore, SessionMissing, DidRestoreWrongUserOnSubscription, DidLogout
    }

    //
    // Internal Interfaces
    //
    /**
     * A single step in the "chain"; reports its result state when done.
     */
    interface RaveLoginAction {
        /**
         * A step must call actionComplete exactly once, immediately or from a later callback. The
         * state it reports must have a stateMap entry or be DoneActionResultState.Done.
         */
        void run(final ActionComplete actionComplete);

        interface ActionComplete {
            void actionComplete(ResultState newState);
        }
    }

    /**
     * Marker type for the result enums, whose constants are the keys of stateMap.
     */
    interface ResultState {}

    /**
     * One queued merge as read back from the shared prefs by getQueuedMergeItem.
     */
    private class MergeItem {
        private String sid;
        private String uuid;
    }

    /**
     * A request waiting in actionQueue: the step to start from and the listener to call when its
     * chain reaches Done.
     */
    private static class ActionQueueItem {
        RaveLoginAction action;
        RaveCompletionListener listener;
    }
}
