/*
 * Connects the Rave connect-plugin framework to the Facebook Android SDK. It handles login for
 * read or publish permissions, caches the access token and Facebook user id, fetches friends as
 * contacts, posts, sends app invites and captures referral ids from app links. initialize must run
 * first: it starts SDK setup asynchronously, and the SDK's init callback creates the token
 * tracker, activates app events and runs any deferred app-link fetch that onStart queued while the
 * SDK was not ready. Login, invite and retry flows all register callbacks on one CallbackManager,
 * and onActivityResult feeds activity results through it. Token changes pass through cacheToken,
 * which also clears the stored user id when the token changes. Referral ids are kept in private
 * preferences and handed out once by getShareInstallId.
 */
package co.midalor.sdk.internal.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import bolts.AppLinks;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.connect.RaveConnectPluginProxyActivity;
import co.midalor.sdk.connect.RaveConnectPluginShareRequestsListener;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.util.logger.RaveLog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The per-instance fields assume one plugin object whose initialize runs before other calls,
 * because context and callbackManager are only assigned there.
 */
public class RaveFacebookConnectPlugin extends RaveConnectPluginBase {
    private static final String TAG = "RaveFacebookConnectPlugin";

    /**
     * TYPE and TOKEN_KEY hold the same value; TOKEN_KEY is both the token cache key and the value
     * of getKeyName.
     */
    public static final String TYPE = "Facebook";
    public static final String TOKEN_KEY = "Facebook";

    public static final String DISPLAY_NAME = "Facebook";
    /**
     * Name of the private preferences file that holds the referral id read from app links, stored
     * under the key on the next line.
     */
    private static final String						SHARED_PREF_REQUEST = "co.midalor.FacebookLoginProvider.FbRequest";
    private static final String						SHARED_PREF_REQUEST_KEY = "RequestId";

    /**
     * Stored in the default shared preferences and used as the user id fallback when the SDK has
     * no current access token.
     */
    private static final String SHARED_PREF_KEY_FBUID = "co.midalor.login.FacebookLoginProvider.fbuid";

    /**
     * A single permission, checked against both granted and declined permissions of the current
     * token.
     */
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * Created in initialize; share and onActivityResult dereference it, so they require initialize
     * to have run.
     */
    private CallbackManager callbackManager;
    private Context context;

    /**
     * App-link fetch queued by onStart while the SDK is not initialized; the SDK init callback
     * runs it once and clears it.
     */
    private Runnable deferredFetch;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Set only inside the SDK init callback, so it stays false until setup finishes
     * asynchronously.
     */
    private boolean 										isInitialized;
    /**
     * Set through the upgrade setters; when upgradeToken is present, attemptTokenMigration
     * installs it as the SDK's current token.
     */
    private String upgradeToken;
    private String upgradeUserId;

    /**
     * Compares the new token with the cached one; if a token was cached and the new one differs,
     * including null, the stored Facebook user id is cleared before the new token is stored.
     */
    private void cacheToken(String token){
        String currentToken = getCurrentToken(RaveTokenType.ACCESS);
        // Example: cached "A", new "B" clears the uid and then stores "B"; cached null, new "B"
        // keeps the uid; cached "A", new "A" changes nothing.
        if( (token == null && currentToken != null) || (currentToken != null && !currentToken.equals(token)) ) {
           onFacebookUserIdRetrieved(null);
        }
        cacheToken(TOKEN_KEY, token);
    }

    /**
     * Writes null only when a referral id exists, so no preference write happens otherwise.
     */
    private void clearShareInstallId() {
        Activity activity = MidaLor.getManager().getCurrentActivity();
        String requestId = getFBRequestId( activity );
        if ( requestId != null ) {
            saveFBRequestId( activity, null );
        }
    }

    /**
     * Every outcome first registers a null callback on LoginManager, so this listener fires for
     * one login only, then completes the Rave listener with null or an exception.
     */
    private FacebookCallback<LoginResult> createLoginCallback(final RaveCompletionListener completionListener) {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                RaveLog.d(TAG, "Success");
                // The token must be cached before the uid is stored: cacheToken clears the uid
                // when the token changes, so the reverse order would wipe the uid just saved.
                cacheToken(loginResult.getAccessToken().getToken());
                onFacebookUserIdRetrieved(loginResult.getAccessToken().getUserId());
                LoginManager.getInstance().registerCallback(callbackManager, null);
                completionListener.onComplete(null);
            }

            @Override
            public void onCancel() {
                RaveLog.d(TAG, "Cancel");
                LoginManager.getInstance().registerCallback(callbackManager, null);
                completionListener.onComplete(new RaveCanceledException("canceled"));
            }

            @Override
            public void onError(FacebookException exception) {
                RaveLog.d(TAG, "Error - " + exception );
                LoginManager.getInstance().registerCallback(callbackManager, null);
                // Failures whose message contains "CONNECTION_FAILURE" become
                // RaveNoNetworkException; every other error is wrapped in a plain RaveException.
                if(exception.getMessage() != null && exception.getMessage().contains("CONNECTION_FAILURE")){
                    completionListener.onComplete(new RaveNoNetworkException(exception.getMessage()));
                }else{
                    completionListener.onComplete(new RaveException(exception));
                }
            }
        };
    }

    /**
     * Returns null before the SDK is initialized, prefers the user id of the SDK's current token,
     * and otherwise falls back to the id saved in preferences.
     */
    private String getCachedFacebookUserId() {
        if ( ! FacebookSdk.isInitialized() )
            return null;
        else if(AccessToken.getCurrentAccessToken() != null){
            return AccessToken.getCurrentAccessToken().getUserId();
        }else{
            return PreferenceManager.getDefaultSharedPreferences(context).getString(SHARED_PREF_KEY_FBUID, null);
        }
    }

    /**
     * Returns null when no referral id has been stored.
     */
    private String getFBRequestId(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(SHARED_PREF_REQUEST, android.content.Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREF_REQUEST_KEY, null);
    }

    /**
     * Detection works by package lookup: NameNotFoundException means the package is absent and
     * yields false.
     */
    private boolean isFBAppInstalled(final Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when every element of subset is in superset; an empty subset yields true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * apply() writes asynchronously; passing null removes the key, which is how the uid is
     * cleared.
     */
    private void onFacebookUserIdRetrieved(String fbUserId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHARED_PREF_KEY_FBUID, fbUserId).apply();
    }

    /**
     * Returns true when the permission is already granted (listener completed with null) or a
     * login prompt has started, and false only after a prior decline.
     */
    private boolean requestPublishPermission(final RaveCompletionListener completionListener) {
        if (hasPublishPermission()) {
            callSafely(TAG, completionListener, null);
            return true;
        }

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // If publish_actions was declined before, no login prompt is shown. The listener completes
        // with an error and false is returned.
        if (accessToken != null && isSubsetOf(PUBLISH_PERMISSIONS, accessToken.getDeclinedPermissions())) {
            callSafely(TAG, completionListener, new RaveException("Publish permission declined"));
            return false;
        }

        RaveLog.d(TAG, "logging into Facebook with Read Permissions");
        // The callback is registered before the login starts, so the result routed through
        // callbackManager in onActivityResult reaches this listener; the proxy activity wraps the
        // current activity together with this plugin.
        LoginManager.getInstance().registerCallback(callbackManager, createLoginCallback(completionListener));
        LoginManager.getInstance().logInWithPublishPermissions(new RaveConnectPluginProxyActivity(this, MidaLor.getManager().getCurrentActivity()), PUBLISH_PERMISSIONS);
        return true;
    }

    /**
     * commit() writes synchronously, unlike the apply() used for the user id.
     */
    private void saveFBRequestId(Activity activity, String value) {
        SharedPreferences prefs = activity.getSharedPreferences(SHARED_PREF_REQUEST, android.content.Context.MODE_PRIVATE);
        prefs.edit().putString(SHARED_PREF_REQUEST_KEY, value).commit();
    }

    /**
     * App events are activated only when the setting is enabled; the SDK init callback calls this
     * once setup completes.
     */
    public void activateApp() {
        if (RaveSettings.getAsBoolean(RaveSettings.Facebook.AppEventsEnabled)) {
            AppEventsLogger.activateApp(context);
        }
    }

    /**
     * With an upgrade token, installs a new current AccessToken built from it, the configured
     * application id and upgradeUserId, with every other field null; otherwise re-caches the SDK's
     * current token. The listener always completes with null.
     */
    @Override
    public void attemptTokenMigration(RaveCompletionListener completionListener) {
        if(upgradeToken != null){
            AccessToken.setCurrentAccessToken(new AccessToken(upgradeToken, RaveSettings.get(RaveSettings.Facebook.ApplicationId), upgradeUserId, null, null, null, null, null, null, null));
            completionListener.onComplete(null);
        }else{
            cacheToken(AccessToken.getCurrentAccessToken().getToken());
            completionListener.onComplete(null);
        }
    }

    /**
     * Reports false with an error when no Facebook uid is known; otherwise reports whether it
     * equals the RaveUser's Facebook id, with no error.
     */
    @Override
    protected void checkTokenUidMatchesRaveId(RaveUser raveUser,
                                              UIDMatchListener uidMatchListener) {

        String fbUid = getCachedFacebookUserId();
        if (fbUid == null) {
            uidMatchListener.onCompletion(false, new RaveException("No FacebookUID available to check"));
            return;
        }

        boolean matchesUid = fbUid.equals(raveUser.getFacebookId());
        uidMatchListener.onCompletion(matchesUid, null);
        return;
    }

    /**
     * Adapts an operation callback to a Rave listener: results complete with null, and errors
     * become a RaveException from the code and message.
     */
    protected IOperationManager.IOperationCallback createCompletionCallback(final String tag, final RaveCompletionListener listener) {
        return new IOperationManager.IOperationCallback() {
            @Override
            public void publishResult(int id, Object result) {
                callSafely(tag, listener, null);
            }

            @Override
            public void error(int code, String message) {
                // Codes 302 and 432 force a logOut before the error is reported, so the cached
                // token and uid are gone when the listener runs.
                if(code == 302 || code == 432){ //we need to log out.
                    logOut();
                }
                callSafely(tag, listener, RaveException.exception(code, message));
            }
        };
    }

    /**
     * Requests the friend list asynchronously with the SDK's current token and converts the JSON
     * array into Rave contacts for the listener.
     */
    @Override
    public void fetchExternalContacts(final RaveContactsManager.RaveContactsListener listener) {

        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(
                            JSONArray friends,
                            GraphResponse response) {

                        if(response.getError() != null){
                            // A login-recoverable error registers a callback that retries the
                            // whole fetch on success and logs out on cancel or error, then asks
                            // LoginManager to resolve the error from the current activity.
                            if(response.getError().getCategory() == FacebookRequestError.Category.LOGIN_RECOVERABLE){


                                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                                    @Override
                                    public void onSuccess(LoginResult loginResult) {
                                        // Recursive retry: if the retried request hits a
                                        // recoverable error again, the user is prompted again.
                                        fetchExternalContacts(listener);
                                    }

                                    @Override
                                    public void onCancel() {
                                        logOut();
                                        callSafely(TAG, listener, null, new RaveCanceledException("canceled"));
                                    }

                                    @Override
                                    public void onError(FacebookException exception) {
                                        logOut();
                                        callSafely(TAG, listener, null, new RaveException(exception));
                                    }
                                });
                                LoginManager.getInstance().resolveError(MidaLor.getManager().getCurrentActivity(), response);
                                return;

                            }else{
                                // Any other error ends the fetch with a null list and the SDK
                                // exception wrapped in a RaveException.
                                callSafely(TAG, listener, null, new RaveException(response.getError().getException()));
                                return;

                            }
                        }

                        // Each friend becomes a contact keyed by getKeyName, with a picture URL
                        // built from the id; an entry missing id or name throws JSONException and
                        // is skipped, so the list can be shorter than the array.
                        List contacts = new ArrayList<>();
                        for (int i=0; i < friends.length(); i++) {
                            try {
                                JSONObject friend = friends.getJSONObject(i);
                                String uid = friend.getString("id");
                                String name = friend.getString("name");
                                String pictureUrl = "http://graph.facebook.com/"+uid+"/picture";
                                contacts.add(new RaveContactImpl(getKeyName(), uid, name, pictureUrl));
                            } catch(JSONException e) {
                                // Do nothing
                            }
                        }
                        // The list may be empty; the listener gets it with a null error.
                        callSafely(TAG, listener, contacts, null);
                    }
                });
        request.executeAsync();
    }

    @Override
    public String getConnectedId(RaveUser raveUser) {
        return raveUser.getFacebookId();
    }

    /**
     * The token type is ignored: every type returns the same cached value.
     */
    @Override
    public String getCurrentToken(RaveTokenType type) {
        return getCachedToken(TOKEN_KEY);
    }

    @Override
    public String getCurrentUid() {
        return getCachedFacebookUserId();
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getKeyName() {
        return TOKEN_KEY;
    }

    /**
     * With an existing SDK token, caches it and completes at once without any prompt; otherwise
     * starts a read-permission login.
     */
    @Override
    public void getNewToken(final RaveCompletionListener completionListener) {
        if (AccessToken.getCurrentAccessToken() != null) {
            RaveLog.d(TAG, "Already have a FB access token");
            cacheToken(AccessToken.getCurrentAccessToken().getToken());
            completionListener.onComplete(null);
        }
        else {
            List<String> permissions = new ArrayList<>();
            // The setting is split on commas and each part trimmed: "public_profile, email" gives
            // [public_profile, email]; StringTokenizer merges consecutive commas, so "a,,b" gives
            // [a, b].
            StringTokenizer st = new StringTokenizer(RaveSettings.get(RaveSettings.Facebook.ReadPermissions), ",");
            while (st.hasMoreTokens()) {
                permissions.add(st.nextToken().trim());
            }

            RaveLog.d(TAG, "logging into Facebook with Read Permissions");
            LoginManager.getInstance().registerCallback(callbackManager, createLoginCallback(completionListener));
            LoginManager.getInstance().logInWithReadPermissions(new RaveConnectPluginProxyActivity(this, MidaLor.getManager().getCurrentActivity()), permissions);
        }
    }

    /**
     * The dictionary carries a fixed version "2.0" and the token from the no-argument
     * getCurrentToken overload.
     */
    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        final Map<String, String> authDictionary = new HashMap<>();
        authDictionary.put("ga_version", "2.0");
        authDictionary.put("token", getCurrentToken());
        return authDictionary;
    }

    @Override
    public String getRaveAuthKey() {
        return "facebook";
    }

    /**
     * Hands out a stored referral id once: it is cleared after being read, so a second call
     * returns null until another app link stores a new one.
     */
    @Override
    public String getShareInstallId() {
        String shareInstallId = getFBRequestId(MidaLor.getManager().getCurrentActivity());
        if(shareInstallId != null) {
            clearShareInstallId();
        }
        return shareInstallId;
    }

    /**
     * True when both upgrade fields are set; otherwise true only if the SDK has a current access
     * token.
     */
    @Override
    public boolean hasMigratableTokenData() {
        if(upgradeToken != null && upgradeUserId != null){
            return true;
        }
        if (AccessToken.getCurrentAccessToken() == null) {
            return false;
        }
        return true;
    }

    /**
     * False without a current token; otherwise true only if every publish permission is among the
     * granted ones.
     */
    protected boolean hasPublishPermission() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return false;
        }

        return isSubsetOf(PUBLISH_PERMISSIONS, accessToken.getPermissions());
    }

    /**
     * Probes for a class present only in pre-4 SDKs: finding it throws a RuntimeException, and the
     * expected path is the catch block, where setup actually happens.
     */
    @Override
    public void initialize(final Context context) {
        super.initialize(context);
        this.context = context;

        try {
            // com.facebook.Session only exists in Facebook SDKs older than 4
            Class.forName("com.facebook.Session");
            throw new RuntimeException("Rave requires Facebook SDK 4 or higher for Facebook integration");
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            // The application id is set before sdkInitialize so the SDK starts with the configured
            // id.
            FacebookSdk.setApplicationId(RaveSettings.get(RaveSettings.Facebook.ApplicationId));

            FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
            // Everything that needs a ready SDK (token tracker, app events, deferred app-link
            // fetch) runs in this callback rather than after the call.
            FacebookSdk.sdkInitialize(context.getApplicationContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    isInitialized = true;
                    accessTokenTracker = new AccessTokenTracker() {
                        @Override
                        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                            // Every token change, including logout to null, is routed through
                            // cacheToken, so the cache and stored uid follow the SDK's token.
                            cacheToken(currentAccessToken != null ? currentAccessToken.getToken() : null);
                        }
                    };

                    activateApp();

                    RaveLog.d(TAG, "Facebook SDK initialized");
                    // The queued fetch runs once and is then dropped, so a later init callback
                    // will not repeat it.
                    if (deferredFetch != null) {
                        deferredFetch.run();
                        deferredFetch = null;
                    }
                }
            });

            // Created only on the supported-SDK path; if the old-SDK check throws, callbackManager
            // stays null.
            callbackManager  = CallbackManager.Factory.create();
        }
    }

    /**
     * Clears the cached token, logs out of the SDK, clears the stored uid, then runs the base
     * logout; the explicit uid clear also covers a stored uid with no cached token.
     */
    @Override
    public void logOut() {
        cacheToken(null);
        LoginManager.getInstance().logOut();
        onFacebookUserIdRetrieved(null);
        super.logOut();
    }

    /**
     * Requires a "facebook" object with a boolean "connected" and a "user" object, else
     * JSONException; a missing "fb_uid" gives an empty string, e.g.
     * {"facebook":{"connected":true},"user":{}} yields connected with userId "".
     */
    @Override
    public ConnectState mapConnectResponse(JSONObject response) throws JSONException {
        ConnectState state = new ConnectState();
        state.isConnected = response.getJSONObject("facebook").getBoolean("connected");
        state.userId = response.getJSONObject("user").optString("fb_uid");
        return state;
    }

    /**
     * Facebook results are consumed first; only results the CallbackManager does not handle reach
     * the base class.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        return super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the launch intent for an app link first; only when none is present does it look for a
     * deferred app link.
     */
    @Override
    public void onStart(final Activity activity) {
        // Check for targeted deep links
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(activity, activity.getIntent());
        if(targetUrl != null){
            // user clicked a custom link
            RaveLog.d(TAG, "App Link Target URL: " + targetUrl.toString());
            String referral = targetUrl.getQueryParameter("referral");
            RaveLog.d(TAG, "Referral ID = " + referral);
            // getQueryParameter returns null when "referral" is absent, and saving null removes
            // any earlier referral id.
            saveFBRequestId(activity, referral);
        }
        // Check for deferred deep links
        else
        {
            // check for deferred deep links
            final Runnable applink = new Runnable() {
                @Override
                public void run() {
                    AppLinkData.fetchDeferredAppLinkData(activity, RaveSettings.get(RaveSettings.Facebook.ApplicationId),
                            new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            // Process app link data
                            if(appLinkData != null && appLinkData.getTargetUri() != null)
                            {
                                String referral = appLinkData.getTargetUri().getQueryParameter("referral");
                                RaveLog.d(TAG, "Referral ID = " + referral);
                                saveFBRequestId(activity, referral);
                            }
                        }
                    });
                }
            };

            // issue the DAL request, iff the Facebook SDK is initialized (otherwise get exception)
            if (isInitialized) {
                // Restarts token tracking if it was stopped, so token changes keep reaching
                // cacheToken.
                if (accessTokenTracker != null && !accessTokenTracker.isTracking()) {
                    accessTokenTracker.startTracking();
                }
                applink.run();
            }
            else {
                // Only the latest queued fetch is kept; a second onStart before init replaces the
                // first.
                this.deferredFetch = applink;
            }
        }
    }

    /**
     * Posts only after publish permission is confirmed; the outcome arrives later through the
     * operation callback built by createCompletionCallback.
     */
    @Override
    public void post(final String message, final String caption, final String imagePath, final RaveCompletionListener completionListener) {
        requestPublishPermission(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException e) {
                // Without the publish permission (canceled, failed or declined) nothing is posted.
                if (e != null) {
                    callSafely(TAG, completionListener, e);
                    return;
                }
                // The callback is installed before the post call so the me manager reports this
                // post's result to this listener.
                MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, completionListener));
                if(imagePath != null) {
                    MidaLor.getManager().getMeManager().postFacebookMessageWithImage(caption, imagePath);
                } else {
                    MidaLor.getManager().getMeManager().postFbBrag(caption);
                }
            }
        });
    }

    @Override
    public void share(final List<String> toUserIds, final String surveyId, final String messageKey, final RaveConnectPluginShareRequestsListener completionListener) {
        // The referrer id is the decimal string of Math.abs of a random int, e.g. -42 becomes
        // "42".
        int referralTag = new Random().nextInt();
        referralTag = Math.abs(referralTag);
        final String referrerId = String.valueOf(referralTag);
        String applinkurl = RaveSettings.get(RaveSettings.Facebook.AppInviteURL);
        // A null or empty invite URL ends with an error and no dialog is shown.
        if(applinkurl == null || "".equals(applinkurl)) {
            if(completionListener != null) {
                completionListener.onComplete(null, null, new RaveException("No invite URL provided"));
            }
            return;
        }

        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(applinkurl)
                .build();

        final AppInviteDialog appInviteDialog = new AppInviteDialog(MidaLor.getManager().getCurrentActivity());
        // Registered on the shared callbackManager, so the dialog result arrives through
        // onActivityResult.
        appInviteDialog.registerCallback(callbackManager,
                new FacebookCallback<AppInviteDialog.Result>() {

                    @Override
                    public void onSuccess(AppInviteDialog.Result appInviteResult) {
                        if (completionListener != null) {
                            // Success reports the generated referrer id as a one-element list and
                            // an empty second list.
                            completionListener.onComplete(Arrays.asList(referrerId), new ArrayList<String>(), null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (completionListener != null) {
                            completionListener.onComplete(null, null, new RaveCanceledException("canceled"));
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (completionListener != null) {
                            completionListener.onComplete(null, null, new RaveException(exception));
                        }
                    }
                });
        appInviteDialog.show(content);
    }

    /**
     * This and the following capability flags always return true.
     */
    @Override
    public boolean supportsExternalContacts() {
        return true;
    }

    @Override
    public boolean supportsPost() {
        return true;
    }

    @Override
    public boolean supportsShare() {
        return true;
    }

    @Override
    public boolean supportsShareInstalled() {
        return true;
    }

    @Override
    public boolean supportsTokenMigration() {
        return true;
    }

    @Override
    public void syncContactLists(RaveCompletionListener completionListener) {
        // Syncs the contact lists named by the Facebook contact sync setting through the base
        // helper.
        doSyncContactLists(RaveSettings.Facebook.ContactSyncLists, completionListener);
    }

    /**
     * Stores the token through the one-argument overload, then the user id, so
     * hasMigratableTokenData sees both fields.
     */
    public void useTokenForRaveUpgade(String upgradeToken, String upgradeId) {
        useTokenForRaveUpgrade(upgradeToken);
        upgradeUserId = upgradeId;
    }

    /**
     * Sets only the token; attemptTokenMigration then uses it with whatever upgradeUserId holds,
     * possibly null.
     */
    @Override
    public void useTokenForRaveUpgrade(String upgradeToken) {
        this.upgradeToken = upgradeToken;
    }
}
