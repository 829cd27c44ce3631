/*
 * Gives connect plugins a base to extend: most hooks default to doing nothing, returning false or
 * null, or reporting success at once, so a plugin overrides only what it supports. Per-plugin data
 * (friends-sync flag, last sync time, cached tokens) is stored through the authentication
 * manager's plugin persistence manager, always keyed by getKeyName(). checkReadiness chains login,
 * user, connected-ID, token and UID checks, and lastKnownReadiness records the last outcome.
 * Activity and IntentSender starts go to the top scene view's context when one exists; otherwise a
 * one-shot result listener is registered with RaveSceneContext and the proxy start is issued.
 */
package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreFriends;
import co.midalor.sdk.ui.ProxyResultListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RaveConnectPluginBase implements RaveConnectPlugin {
    private static final String TAG = "RaveConnectPlugin";

    /**
     * Callback for the asynchronous UID check; match tells whether the token's user matches the
     * Rave user, and e carries any error, which checkReadiness passes on to its readiness
     * listener.
     */
    public interface UIDMatchListener {
        public void onCompletion(boolean match, RaveException e);
    }

    /**
     * Cached outcome of the latest readiness check, set on every exit path of checkReadiness and
     * cleared by logOut; getLastKnownReadiness returns it without a new check.
     */
    protected boolean lastKnownReadiness = false;

    /**
     * Drops any suffix after the first '-', then packs major, minor and patch as major*1,000,000 +
     * minor*1,000 + patch; for example "4.2.15-beta" becomes "4.2.15" and then 4002015, and "5.1"
     * becomes 5001000. A minor or patch of 1000 or more spills into the next field, and a
     * non-numeric part (or an empty string) makes Integer.parseInt throw NumberFormatException.
     */
    protected int versionToInt(String version) {
        String[] split = version.split("\\-")[0].split("\\.");
        int toRet = Integer.parseInt(split[0]) * 1000000;

        if (split.length > 1) {
            toRet += Integer.parseInt(split[1]) * 1000;
        }

        if (split.length > 2) {
            toRet += Integer.parseInt(split[2]);
        }

        return toRet;
    }

    /**
     * Perform a simple minimum/maximum SDK version check.
     * <p>
     * <code>sdk</code>,<code>sdkMin</code>, and <code>sdkMax</code> are of the
     * format [major].[minor].[poplevel]
     * 
     * @param sdk
     *            The version of the SDK to check
     * @param sdkMin
     *            The minimum version of the SDK
     * @param sdkMax
     *            The maximum version tested of the SDK
     */
    protected void checkSDKVersion(String sdk, String sdkMin, String sdkMax) {
        // All three strings go through the same packing, so comparisons are numeric per field,
        // e.g. "4.10.0" (4010000) is above "4.9.9" (4009009).
        int theSDK = versionToInt(sdk);
        int theMin = versionToInt(sdkMin);
        int theMax = versionToInt(sdkMax);

        // Being below the minimum is fatal and throws; being above the maximum only logs a
        // warning. A version equal to either bound passes silently. The messages show the packed
        // integer for sdk but the raw strings for the bounds.
        if (theSDK < theMin) {
            throw new RuntimeException(getKeyName() + " SDK version [" + theSDK + "] is below minimum supported version of [" + sdkMin + "]");
        }
        else if (theSDK > theMax) {
            RaveLog.w(TAG, getKeyName() + " SDK version [" + theSDK + "] is newer than the latest verified version of [" + sdkMax + "]");
        }
    }

    /**
     * Stores the current time in epoch milliseconds under "LastFriendsSync", the value
     * getLastFriendsSyncDate reads back.
     */
    protected void saveLastFriendsSyncDate() {
        ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().savePluginData(
                getKeyName(),
                "LastFriendsSync",
                new Date().getTime());
    }

    /**
     * Every callSafely overload skips a null listener and logs any Throwable the listener throws,
     * so a faulty listener cannot break the plugin's own callback chain or the caller's thread.
     */
    protected void callSafely(String tag, RaveCompletionListener listener, RaveException e) {
        if (listener != null) {
            try {
                listener.onComplete(e);
            }
            catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    protected void callSafely(String tag, boolean ready, RaveAuthenticationManager.RaveReadinessListener listener, RaveException e) {
        if (listener != null) {
            try {
                listener.onComplete(ready, e);
            }
            catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    protected void callSafely(String tag, RaveContactsManager.RaveContactsListener listener, List<RaveContact> contacts, RaveException e) {
        if (listener != null) {
            try {
                listener.onComplete(contacts, e);
            }
            catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    protected void callSafely(String tag, RaveUsersManager.RaveUsersListener listener, List<RaveUser> users, RaveException e) {
        if (listener != null) {
            try {
                listener.onComplete(users, e);
            }
            catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    @Override
    public void initialize(Context applicationContext) {
        return;
    }

    /**
     * Returns the user's third-party ID only when this plugin declares a third-party source;
     * checkReadiness treats a null result as not connected.
     */
    protected String getConnectedId(RaveUser raveUser) {
        if (getThirdPartySource() != null) {
            return raveUser.getThirdPartyId();
        }
        else {
            return null;
        }
    }

    /**
     * Completes at once with no error; a null listener here causes a NullPointerException, unlike
     * the callSafely paths.
     */
    @Override
    public void attemptTokenMigration(RaveCompletionListener listener) {
        listener.onComplete(null);
    }

    @Override
    public void logOut() {
        // Readiness is reset before the stored plugin data is cleared, so getLastKnownReadiness
        // reports false after logging out.
        lastKnownReadiness = false;
        ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().clearPluginData(getKeyName());
    }

    @Override
    public RaveFriendsSyncState getFriendsSyncState() {
        // A missing "ShouldSyncFriends" entry means the setting was never chosen, which is
        // reported as DEFAULT rather than DISABLED; only a stored true gives ENABLED.
        if (!((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager()
                .containsPluginData(getKeyName(), "ShouldSyncFriends")) {
            return RaveFriendsSyncState.DEFAULT;
        }

        if (((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getPluginDataBoolean(
                getKeyName(),
                "ShouldSyncFriends",
                false)) {
            return RaveFriendsSyncState.ENABLED;
        }
        else {
            return RaveFriendsSyncState.DISABLED;
        }
    }

    @Override
    public void setFriendsSyncEnabled(boolean enabled) {
        ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().savePluginData(
                getKeyName(),
                "ShouldSyncFriends",
                enabled);
    }

    @Override
    public Date getLastFriendsSyncDate() {
        // -1 is the sentinel for no stored sync time, returned as null; any other value is taken
        // as epoch milliseconds.
        long millis = ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getPluginDataLong(
                getKeyName(),
                "LastFriendsSync",
                -1L);
        if (millis == -1L) {
            return null;
        }
        else {
            return new Date(millis);
        }
    }

    /**
     * Default assumes the token belongs to the current Rave user and calls back synchronously with
     * a match; an override must call the listener to finish checkReadiness, whose own callback
     * then sets lastKnownReadiness again.
     */
    protected void checkTokenUidMatchesRaveId(RaveUser raveUser, UIDMatchListener listener) {
        // By default the token is assumed to match
        lastKnownReadiness = true;
        listener.onCompletion(true, null);
    }

    /**
     * Checks run in a fixed order (logged in, current user, connect state fetch, connected ID,
     * token, UID match); the first failure sets readiness false and reports false with no error,
     * and only the UID match step can report true or an error.
     */
    @Override
    public void checkReadiness(final RaveAuthenticationManager.RaveReadinessListener listener) {
        RaveLog.d(TAG, "Checking readiness of " + getDisplayName());

        if (!MidaLor.isLoggedIn()) {
            RaveLog.d(TAG, "Not ready - not logged in");
            lastKnownReadiness = false;
            callSafely(TAG, false, listener, null);
            return;
        }
        final RaveUser raveUser = MidaLor.getCurrentUser();
        if (raveUser == null) {
            RaveLog.d(TAG, "Not ready - no user");
            lastKnownReadiness = false;
            callSafely(TAG, false, listener, null);
            return;
        }
        // The remaining checks run inside this callback, so readiness is always reported
        // asynchronously once the connect state fetch completes.
        RaveAuthentication.fetchConnectStateOf(getKeyName(), new RaveAuthenticationManager.RaveConnectStateListener() {
            @Override
            public void onComplete(boolean connected, String userId, RaveException e) {
                if (getConnectedId(raveUser) == null) {
                    RaveLog.d(TAG, "Not ready - no connected ID");
                    lastKnownReadiness = false;
                    callSafely(TAG, false, listener, null);
                }
                else {
                    if (getCurrentToken() == null) {
                        RaveLog.d(TAG, "Not ready - no token");
                        lastKnownReadiness = false;
                        callSafely(TAG, false, listener, null);
                    }
                    else {
                        RaveLog.d(TAG, "Checking for UID match");
                        checkTokenUidMatchesRaveId(raveUser, new UIDMatchListener() {
                            @Override
                            public void onCompletion(boolean match, RaveException e) {
                                RaveLog.d(TAG, "Matches = " + match);
                                // The match result is both cached and passed to the caller
                                // together with any error from the UID check.
                                lastKnownReadiness = match;
                                callSafely(TAG, match, listener, e);
                            }

                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean getLastKnownReadiness() {
        return lastKnownReadiness;
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop() {
    }

    /**
     * Default sync contacts no server; it only records the sync time and reports success.
     */
    @Override
    public void syncContactLists(RaveCompletionListener listener) {
        saveLastFriendsSyncDate();
        callSafely(TAG, listener, null);
    }

    /**
     * Requires a current token and fails with a RaveException without it. The contact lists come
     * from the named setting, and the plugin's auth key and dictionary are sent with them; the
     * sync time is stored only when the server call succeeds, while the listener is told of the
     * result either way.
     */
    protected void doSyncContactLists(String settingName, final RaveCompletionListener listener) {
        if (getCurrentToken() == null) {
            callSafely(TAG, listener, new RaveException("No token available"));
            return;
        }
        List<String> contactLists = RaveSettings.getAsList(settingName);
        ((RaveCoreFriends) MidaLor.friendsManager).postContactListSync(getRaveAuthKey(),
                                                                          getRaveAuthDictionary(),
                                                                          contactLists,
                                                                          new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException e) {
                if (e == null) {
                    saveLastFriendsSyncDate();
                }
                callSafely(TAG, listener, e);
            }
        });
    }

    @Override
    public boolean supportsTokenMigration() {
        return false;
    }

    @Override
    public boolean hasMigratableTokenData() {
        return false;
    }

    @Override
    public void getNewToken(RaveCompletionListener listener) {
        listener.onComplete(null);
    }

    @Override
    public void useTokenForRaveUpgrade(String token) {
        // Do nothing by default
    }

    @Override
    public boolean supportsExternalContacts() {
        return false;
    }

    @Override
    public void fetchExternalContacts(RaveContactsManager.RaveContactsListener listener) {
    }

    /**
     * Delegates to the ACCESS token type; since the typed version returns null by default,
     * checkReadiness reports not ready unless a subclass supplies a token.
     */
    @Override
    public String getCurrentToken() {
        return getCurrentToken(RaveTokenType.ACCESS);
    }

    @Override
    public String getCurrentToken(RaveTokenType type) {
        return null;
    }

    @Override
    public String getCurrentUid() {
        return null;
    }

    @Override
    public String getShareInstallId() {
        return null;
    }

    /**
     * Tokens are cached per plugin key name and token type string, so two plugins using the same
     * type string do not overwrite each other.
     */
    protected void cacheToken(String tokenType, String token) {
        ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().cacheToken(
                getKeyName(),
                tokenType,
                token);
    }

    protected String getCachedToken(String tokenType) {
        return ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getCachedToken(
                getKeyName(),
                tokenType);
    }

    /**
     * Hands the v2 storage key to the persistence manager, which moves the stored data under this
     * plugin's key name.
     */
    protected void migrateV2TokenStorage(String v2Key) {
        ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().migrateFromV2(
                getKeyName(),
                v2Key);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean supportsPost() {
        return false;
    }

    @Override
    public void post(String action, String message, String link, RaveCompletionListener listener) {
    }

    @Override
    public boolean supportsShare() {
        return false;
    }

    @Override
    public void share(List<String> recipients, String subject, String message, RaveConnectPluginShareRequestsListener listener) {
    }

    @Override
    public boolean supportsShareInstalled() {
        return false;
    }

    @Override
    public void setLeaderboardKeyMap(Map<String, String> leaderboardKeys) {
    }

    @Override
    public void mirrorSubmitScore(String gameLeaderboardKey, float score, RaveCompletionListener listener) {
    }

    @Override
    public void setAchievementKeyMap(Map<String, String> achievementKeys) {
    }

    @Override
    public void mirrorUnlockAchievement(String gameAchievementKey, RaveCompletionListener listener) {
    }

    @Override
    public String getRaveAuthKey() {
        return null;
    }

    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        return null;
    }

    @Override
    public ConnectState mapConnectResponse(JSONObject jsonResponse) throws JSONException {
        return null;
    }

    /**
     * Defaults to available, unlike the other capability checks here, which default to false.
     */
    @Override
    public boolean isServiceAvailable() {
        return true;
    }

    @Override
    public void startActivityForResult(Intent intent, final int requestCode) {
        // The current activity is used only when no scene view is on top, as the host for the
        // proxy start.
        Activity activity = MidaLor.getManager().getCurrentActivity();

        SceneContextView pluginViewLayout = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();

        // When a scene view is showing, its scene context starts the intent and no proxy listener
        // is registered here.
        if (pluginViewLayout != null) {
            pluginViewLayout.getSceneContext().startActivityForResult(intent, requestCode);
        }
        else {
            if (activity != null) {
                // The listener is added before the proxy start so the result cannot arrive
                // unobserved. It forwards every proxied result to this plugin, whatever its code,
                // and removes itself only on a matching code; for example, with requestCode 42 a
                // result for 7 is forwarded and the listener stays, then a result for 42 is
                // forwarded and the listener is removed.
                RaveSceneContext.addProxyResultListener(new ProxyResultListener() {
                    @Override
                    public void onActivityResult(int proxiedRequestCode, int resultCode, Intent data) {
                        RaveConnectPluginBase.this.onActivityResult(proxiedRequestCode, resultCode, data);

                        // Automatically remove on requestCode match - this is a
                        // special, one-time listener
                        if (requestCode == proxiedRequestCode) {
                            RaveSceneContext.removeProxyResultListener(this);
                        }
                    }
                });
                RaveSceneContext.startProxyActivityForResult(activity, intent, requestCode);
            }
            else {
                // Indicate the failure
                throw new RuntimeException("No context available!");
            }
        }
    }

    /**
     * Default reports the result as unhandled; subclasses that start activities override this to
     * consume their own request codes.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // By default, not handled
        return false;
    }

    /**
     * Follows the same routing as startActivityForResult: the top scene view's context when
     * present, otherwise a one-shot proxy listener and a proxy IntentSender start, or a
     * RuntimeException when no activity exists.
     */
    @Override
    public void startIntentSenderForResult(IntentSender intent,
                                           final int requestCode,
                                           Intent fillInIntent,
                                           int flagsMask,
                                           int flagsValues,
                                           int extraFlags) throws IntentSender.SendIntentException
    {
        Activity activity = MidaLor.getManager().getCurrentActivity();

        SceneContextView pluginViewLayout = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();

        if (pluginViewLayout != null) {
            pluginViewLayout.getSceneContext().startIntentSenderForResult(intent,
                                                                          requestCode,
                                                                          fillInIntent,
                                                                          flagsMask,
                                                                          flagsValues,
                                                                          extraFlags);
        }
        else {
            if (activity != null) {
                // Same one-shot rule as above: all proxied results are forwarded to this plugin,
                // and the listener is removed only when the result carries this requestCode.
                RaveSceneContext.addProxyResultListener(new ProxyResultListener() {
                    @Override
                    public void onActivityResult(int proxiedRequestCode, int resultCode, Intent data) {
                        RaveConnectPluginBase.this.onActivityResult(proxiedRequestCode, resultCode, data);

                        // Automatically remove on requestCode match - this is a
                        // special, one-time listener
                        if (requestCode == proxiedRequestCode) {
                            RaveSceneContext.removeProxyResultListener(this);
                        }
                    }
                });
                RaveSceneContext.startProxyIntentSenderForResult(MidaLor.getManager().getCurrentActivity(),
                                                                 intent,
                                                                 requestCode,
                                                                 fillInIntent,
                                                                 flagsMask,
                                                                 flagsValues,
                                                                 extraFlags);
            }
            else {
                // Indicate the failure
                throw new RuntimeException("No context available!");
            }
        }
    }

}
