package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A connect plugin links a third-party account (Facebook, Google, the phone book, ...) to the
 * Rave user: it gets and caches the third-party token, gives the server what it needs to log in
 * or connect with it, and offers the third party's social features. Plugins are registered with
 * the authentication manager under getKeyName(); RaveConnectPluginBase implements the defaults.
 */
public interface RaveConnectPlugin {

    /**
     * Kinds of token a plugin may hold.
     */
    enum RaveTokenType {
        ACCESS
    }

    /**
     * Whether the user chose to sync friends from this plugin; DEFAULT means never chosen.
     */
    enum RaveFriendsSyncState {
        DEFAULT,
        ENABLED,
        DISABLED
    }

    /**
     * The plugin's part of a connect-state answer from the server.
     */
    class ConnectState {
        /** Whether the plugin account is connected to the Rave user. */
        public boolean isConnected;
        /** The plugin's user id known to the server. */
        public String userId;

        public ConnectState() {
        }
    }

    /**
     * Called once at SDK initialization with the application context.
     */
    void initialize(Context context);

    /**
     * @return the name the plugin is registered and stored under
     */
    String getKeyName();

    /**
     * @return the name shown to the user
     */
    String getDisplayName();

    /**
     * @return the server's third-party source this plugin authenticates against, or null; plugins
     *         that use a Rave auth key instead keep the default null
     */
    default String getThirdPartySource() {
        return null;
    }

    /**
     * @return the key the server knows this plugin's credentials under, or null
     */
    String getRaveAuthKey();

    /**
     * @return the credentials sent to the server under getRaveAuthKey()
     */
    Map<String, ?> getRaveAuthDictionary();

    /**
     * Takes over a token found in the third party's own SDK or given for an upgrade.
     */
    void attemptTokenMigration(RaveCompletionListener listener);

    /**
     * @return whether attemptTokenMigration can take over a token
     */
    boolean supportsTokenMigration();

    /**
     * @return whether a token is there to migrate
     */
    boolean hasMigratableTokenData();

    /**
     * Keeps a token from an earlier integration for the next migration.
     */
    void useTokenForRaveUpgrade(String token);

    /**
     * Gets a new token, showing the third party's login where needed.
     */
    void getNewToken(RaveCompletionListener listener);

    /**
     * @return the cached access token, or null
     */
    String getCurrentToken();

    /**
     * @return the cached token of the given type, or null
     */
    String getCurrentToken(RaveTokenType type);

    /**
     * @return the third party's id of the signed-in user, or null
     */
    String getCurrentUid();

    /**
     * @return the id of the share request the app was installed from, or null
     */
    String getShareInstallId();

    /**
     * Forgets the token and the plugin's saved data.
     */
    void logOut();

    /**
     * @return the user's friend sync choice for this plugin
     */
    RaveFriendsSyncState getFriendsSyncState();

    /**
     * Records the user's friend sync choice.
     */
    void setFriendsSyncEnabled(boolean enabled);

    /**
     * @return when friends were last synced, or null
     */
    Date getLastFriendsSyncDate();

    /**
     * Sends the plugin's contacts to the server's contact lists.
     */
    void syncContactLists(RaveCompletionListener listener);

    /**
     * Checks that the plugin is connected to the current user and holds a token.
     */
    void checkReadiness(RaveAuthenticationManager.RaveReadinessListener listener);

    /**
     * @return the result of the last readiness check
     */
    boolean getLastKnownReadiness();

    /**
     * Called when the current activity starts.
     */
    void onStart(Activity activity);

    /**
     * Called when the current activity stops.
     */
    void onStop();

    /**
     * Called when the current activity saves its state.
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * @return whether fetchExternalContacts is supported
     */
    boolean supportsExternalContacts();

    /**
     * Fetches the user's contacts from the third party.
     */
    void fetchExternalContacts(RaveContactsManager.RaveContactsListener listener);

    /**
     * @return whether post is supported
     */
    boolean supportsPost();

    /**
     * Posts to the user's third-party feed.
     */
    void post(String action, String message, String link, RaveCompletionListener listener);

    /**
     * @return whether share is supported
     */
    boolean supportsShare();

    /**
     * Sends share requests (invitations) to third-party users.
     */
    void share(List<String> recipients, String subject, String message, RaveConnectPluginShareRequestsListener listener);

    /**
     * @return whether getShareInstallId is supported
     */
    boolean supportsShareInstalled();

    /**
     * Maps game leaderboard keys to the third party's.
     */
    void setLeaderboardKeyMap(Map<String, String> leaderboardKeys);

    /**
     * Submits a score to the third party's leaderboard too.
     */
    void mirrorSubmitScore(String gameLeaderboardKey, float score, RaveCompletionListener listener);

    /**
     * Maps game achievement keys to the third party's.
     */
    void setAchievementKeyMap(Map<String, String> achievementKeys);

    /**
     * Unlocks the achievement at the third party too.
     */
    void mirrorUnlockAchievement(String gameAchievementKey, RaveCompletionListener listener);

    /**
     * Reads the plugin's part of a connect-state answer.
     */
    ConnectState mapConnectResponse(JSONObject response) throws JSONException;

    /**
     * @return whether the third party's service can be used on this device
     */
    boolean isServiceAvailable();

    /**
     * Starts an activity whose result comes back through onActivityResult.
     */
    void startActivityForResult(Intent intent, int requestCode);

    /**
     * @return whether the result was the plugin's
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Starts an intent sender whose result comes back through onActivityResult.
     */
    void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException;
}
