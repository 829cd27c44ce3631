/*
 * Shared base for the SDK's core managers. It checks that the SDK is set up, delivers results to
 * listener callbacks while catching anything they throw, and validates arguments, reporting
 * failures as error 700 to the listener. It also merges server JSON user records into cached User
 * objects, recording which client-side keys changed, and saves the current user. Before saving, it
 * computes a change set if none was supplied, then notifies the authentication and users managers.
 * Smaller helpers cover date and third-party source conversion, URL encoding and simple queued
 * JSON requests. Most helpers reach shared state through MidaLor.getManager(), so they need the
 * SDK to be set up first.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.text.format.Time;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAppDataKeyUserPair;
import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveGroupsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RaveCoreSupport implements RaveCoreManager {

    /**
     * Log tag used by the validation helpers and urlEncode; callSafely callers pass their own tag
     * instead.
     */
    private static final String TAG = "RaveCoreSupport";

    /**
     * Android context held for subclasses; setContext can replace it after construction, and
     * getContext returns whatever is current.
     */
    private Context context;

    public RaveCoreSupport(final Context context) {
        this.context = context;
    }

    @Override
    public void setContext(final Context context) {
        this.context = context;
    }

    /**
     * Passes only when the manager exists and RaveSystemManager also reports initialization
     * finished; a null manager or an unfinished init both throw the same RuntimeException.
     */
    protected static void assertInitialized() {
        boolean shouldThrowException = true;
        if (MidaLor.getManager() != null) {
            if (RaveSystemManager.isInitializedInternal()) {
                shouldThrowException = false;
            }
        }
        if (shouldThrowException) {
            throw new RuntimeException("Rave is not initialized.  " +
                    "You must call MidaLor.initializeRave() first."
                    + "  Check for errors if you already attempted initialization.");
        }
    }

    /**
     * Only a RuntimeException thrown by MidaLor.getManager() is turned into this message; if
     * getManager returns null, the method returns without throwing.
     */
    protected static void assertSystemStarted() {
        try {
            MidaLor.getManager();
        }
        catch (RuntimeException err) {
            throw new RuntimeException("Rave has not yet been started.  " +
                    "You must call MidaLor.initializeRave() first."
                    + "  Check for errors if you already attempted initialization.");
        }
    }

    /**
     * Each callSafely overload skips a null listener and logs, rather than rethrows, any Throwable
     * from the listener's onComplete, so a faulty callback cannot break the SDK code that invoked
     * it. The catch can only run after a non-null listener threw, so the getClass call there has a
     * listener to work on.
     */
    protected void callSafely(final String logtag, final RaveCompletionListener listener, final RaveException err) {
        try {
            if (listener != null) {
                listener.onComplete(err);
            }
        }
        catch (final Throwable t) {
            RaveLog.e(logtag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
        }
    }

    protected void callSafely(final String logtag, final RaveUsersManager.RaveUserListener listener, final RaveUser user, final RaveException e) {
        try {
            if (listener != null) {
                listener.onComplete(user, e);
            }
        }
        catch (final Throwable t) {
            RaveLog.e(logtag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
        }
    }

    protected void callSafely(final String logtag, final RaveUsersManager.RaveUsersListener listener, final List<RaveUser> users, final RaveException e) {
        try {
            if (listener != null) {
                listener.onComplete(users, e);
            }
        }
        catch (final Throwable t) {
            RaveLog.e(logtag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
        }
    }

    protected void callSafely(final String logtag, final RaveAppDataKeysManager.AppDataKeyListener listener, final String keyName, final RaveException e) {
        try {
            if (listener != null) {
                listener.onComplete(keyName, e);
            }
        }
        catch (final Throwable t) {
            RaveLog.e(logtag, "Error calling onComplete for listener" + listener.getClass().getName(), t);
        }
    }

    protected void callSafely(final String logtag, final RaveAppDataKeysManager.AppDataKeySetListener listener, final List<RaveAppDataKeyUserPair> values, final RaveException e) {
        try {
            if (listener != null) {
                listener.onComplete(values, e);
            }
        }
        catch (final Throwable t) {
            RaveLog.e(logtag, "Error calling onComplete for listener" + listener.getClass().getName(), t);
        }
    }

    /**
     * Unlike the other overloads, this one takes the result list before the listener.
     */
    protected void callSafely(final String logtag, final List<RaveSharingManager.RaveShareRequest> requestList, final RaveSharingManager.RaveShareRequestsListener listener, final RaveException e) {
        try {
            if (listener != null) {
                listener.onComplete(requestList, e);
            }
        }
        catch (final Throwable t) {
            RaveLog.e(logtag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
        }
    }

    protected void callSafely(final String logtag, final RaveGroupsManager.RaveUserInGroupListener listener, final GroupRole groupRole, final RaveException e) {
        try {
            if (listener != null) {
                listener.onComplete(groupRole, e);
            }
        }
        catch (final Throwable t) {
            RaveLog.e(logtag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
        }
    }

    /**
     * Adapts an operation result to the plain completion listener: any published result and its id
     * are dropped and reported as success with a null error, while an error is turned into a
     * RaveException built from the operation id and message.
     */
    protected IOperationManager.IOperationCallback createCompletionCallback(final String logTag, final RaveCompletionListener listener) {
        return new IOperationManager.IOperationCallback() {
            @Override
            public void publishResult(int id, Object result) {
                callSafely(logTag, listener, null);
            }

            @Override
            public void error(int id, String message) {
                callSafely(logTag, listener, RaveException.exception(id, message));
            }

        };
    }

    /**
     * Non-static inner class, so every instance belongs to an enclosing RaveCoreSupport; parseUser
     * fills both fields before returning it.
     */
    public class UserParseResult {
        // The parsed user.
        public User user;

        // The things that changed.
        public Collection<String> changeSet;

        protected UserParseResult() {
        }
    }

    /**
     * Mutates and returns the given user rather than a copy. Only keys present in the JSON are
     * touched, and a JSON null clears the field. Client-visible fields are compared before being
     * overwritten, and their client key names (for example display_name becomes displayName) go
     * into the change set. Created, updated and source ids, is_confirmed, tw_uid and
     * username_state are overwritten without being recorded as changes.
     */
    protected UserParseResult parseUser(User user, final JSONObject serverUser) throws JSONException {
        final Collection<String> changeSet = new HashSet<String>();

        // Only set the server-pushed values if we got those answers.
        if (serverUser.has("birthdate")) {
            // A missing or null value, or the 1900-01-01 placeholder, becomes a null Date, so
            // those cases compare as no birthdate.
            final Date newBirthDate = RaveCoreSupport.fromServerDate(getJSONString(serverUser, "birthdate"));
            addKeyIfNotEqual("birthdate", changeSet, user.getBirthdate(), newBirthDate);
            user.setBirthdate(newBirthDate);
        }

        if (serverUser.has("created_at")) {
            user.setCreateAt(RaveCoreSupport.fromServerDate(getJSONString(serverUser, "created_at")));
        }

        if (serverUser.has("display_name")) {
            user.setDisplayName(parseUserStringWithCompare(user.getDisplayName(), serverUser, "display_name", "displayName", changeSet));
        }

        if (serverUser.has("email")) {
            user.setEmail(parseUserStringWithCompare(user.getEmail(), serverUser, "email", "email", changeSet));
        }

        if (serverUser.has("fb_uid")) {
            user.setFbUid(parseUserStringWithCompare(user.getFbUid(), serverUser, "fb_uid", "facebookId", changeSet));
        }

        if (serverUser.has("gender")) {
            user.setGender(parseUserStringWithCompare(user.getGender(), serverUser, "gender", "gender", changeSet));
        }

        // isNull is true both for an absent google_uid and for an explicit null, so a record
        // carrying only gplus_uid, or a null google_uid, reads gplus_uid; otherwise google_uid
        // wins.
        if (serverUser.has("gplus_uid") || serverUser.has("google_uid")) {
            // Fall back to gplus_uid when google_uid is null.
            final String key = (serverUser.isNull("google_uid")) ? "gplus_uid" : "google_uid";
            user.setGoogleUid(parseUserStringWithCompare(user.getGoogleUid(), serverUser, key, "googleId", changeSet));
        }

        if (serverUser.has("is_confirmed")) {
            user.setIsConfirmed(serverUser.getBoolean("is_confirmed"));
        }

        if (serverUser.has("name")) {
            user.setName(parseUserStringWithCompare(user.getName(), serverUser, "name", "realName", changeSet));
        }

        if (serverUser.has("profile_image_url")) {
            user.setPImageUrl(parseUserStringWithCompare(user.getPImageUrl(), serverUser, "profile_image_url", "pictureURL", changeSet));
        }

        if (serverUser.has("source_game_id")) {
            user.setSourceGameId(getJSONString(serverUser, "source_game_id"));
        }

        if (serverUser.has("source_publisher_id")) {
            user.setSourcePublisherId(getJSONString(serverUser, "source_publisher_id"));
        }

        if (serverUser.has("state")) {
            // Compares against the state still stored on the user, which is why setState only runs
            // after the isGuest checks below.
            final String newString = parseUserStringWithCompare(user.getState(), serverUser, "state", "accountState", changeSet);
            // Trace: stored null and new "anonymous" adds isGuest through this first branch;
            // stored "anonymous" and new "active" adds it through the second; stored "active" and
            // new "suspended" adds only accountState.
            if (user.getState() == null && newString != null) {
                changeSet.add("isGuest"); // one implies two
            }
            else if ((user.getState() == null || user.getState().equals("anonymous")) && !"anonymous".equals(newString)) {
                changeSet.add("isGuest");
            }
            user.setState(newString);
        }

        if (serverUser.has("updated_at")) {
            user.setUpdateAt(RaveCoreSupport.fromServerDate(getJSONString(serverUser, "updated_at")));
        }

        if (serverUser.has("third_party_id")) {
            user.setThirdPartyId(parseUserStringWithCompare(user.getThirdPartyId(), serverUser, "third_party_id", "thirdPartyId", changeSet));
        }

        if (serverUser.has("tw_uid")) {
            user.setTwUid(getJSONString(serverUser, "tw_uid"));
        }

        if (serverUser.has("username")) {
            user.setUsername(parseUserStringWithCompare(user.getUsername(), serverUser, "username", "username", changeSet));
        }

        if (serverUser.has("username_state")) {
            user.setUsernameState(getJSONString(serverUser, "username_state"));
        }

        if (serverUser.has("uuid")) {
            user.setUuid(parseUserStringWithCompare(user.getUuid(), serverUser, "uuid", "raveId", changeSet));
        }

        // changeSet is a HashSet, so a key recorded twice, such as isGuest, appears once.
        final UserParseResult result = new UserParseResult();
        result.changeSet = changeSet;
        result.user = user;

        return result;
    }

    /**
     * Returns null for both an absent key and a JSON null; otherwise getString, which converts
     * non-string values such as numbers to their string form.
     */
    protected String getJSONString(final JSONObject obj, String key) throws JSONException {
        if (obj.isNull(key))
            return null;

        return obj.getString(key);
    }

    /**
     * Reads the server value, records clientKey as changed when it differs from original, and
     * returns the new value for the caller to store.
     */
    private String parseUserStringWithCompare(final String original, final JSONObject serverUser, final String serverKey, final String clientKey, final Collection<String> changedKeys) throws JSONException {
        final String newString = getJSONString(serverUser, serverKey);
        addKeyIfNotEqual(clientKey, changedKeys, original, newString);
        return newString;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Add the json representation of a map across to a json object. Recursive, so it will add map objects within maps as maps.
     */
    protected void addDeepJSON(final JSONObject addTo, final String key, final Map<String, ?> data) throws JSONException {
        final JSONObject obj = new JSONObject();
        for (String k : data.keySet()) {
            // go recursive if the value is a map
            Object val = data.get(k);
            if (val instanceof Map) {
                addDeepJSON(obj, k, (Map<String, ?>) val);
            }
            else {
                obj.put(k, data.get(k));
            }
        }
        addTo.put(key, obj);
    }

    /**
     * Null-aware inequality test using equals. Both null adds nothing; exactly one null adds the
     * key; two non-null values add it only when a.equals(b) is false. So "Ann" against "ann"
     * counts as a change, since the comparison is case-sensitive.
     */
    protected void addKeyIfNotEqual(final String key, final Collection<String> changedKeys, final Object a, final Object b) {
        if (a == null && b == null) {
            return;
        }

        if (b == null || a == null) {
            changedKeys.add(key);
        }
        else if (!a.equals(b)) {
            changedKeys.add(key);
        }
    }

    /**
     * Returns false after reporting error 700 to the listener, so callers can stop with a simple
     * early return; true means nothing was reported.
     */
    protected boolean validateNotNull(final String name, final Object value, final RaveCompletionListener listener) {
        if (value == null) {
            callSafely(TAG, listener, new RaveException(700, new String[]{name + " may not be null"}));
            return false;
        }
        return true;
    }

    /**
     * Checks null first, so a null value reports "may not be null" and never reaches the empty
     * check. Whitespace such as " " passes, since only the exact empty string is rejected.
     */
    protected boolean validateNotNullOrEmpty(final String name, final String value, final RaveCompletionListener listener) {
        if (!validateNotNull(name, value, listener))
            return false;

        if ("".equals(value)) {
            callSafely(TAG, listener, new RaveException(700, new String[]{name + " may not be empty"}));
            return false;
        }
        return true;
    }

    /**
     * Null passes. Matching ignores case and needs exactly 32 hex digits, so 31 or 33
     * characters fail and report error 700 to the listener.
     */
    protected boolean validateRaveId(final String name, final String value, final RaveCompletionListener listener) {
        if (value == null) {
            return true;
        }
        else {
            // Lowercasing first lets upper-case hex digits such as "ABCDEF..." pass the lower-case
            // pattern.
            String parseValue = value.toLowerCase();
            if (parseValue.matches("[a-f0-9]{32}")) {
                return true;
            }
            else {
                callSafely(TAG, listener, new RaveException(700, new String[]{name + " must be 32 character hex"}));
                return false;
            }
        }
    }

    /**
     * Same rules as the overload above, but the error goes to a key listener with a null key name.
     */
    protected boolean validateRaveId(final String name, final String value, final RaveAppDataKeysManager.AppDataKeyListener listener) {
        if (value == null) {
            return true;
        }
        else {
            String parseValue = value.toLowerCase();
            if (parseValue.matches("[a-f0-9]{32}")) {
                return true;
            }
            else {
                callSafely(TAG, listener, null, new RaveException(700, new String[]{name + " must be 32 character hex"}));
                return false;
            }
        }
    }

    protected boolean validateNotNull(final String name, final Object value, final RaveAppDataKeysManager.AppDataKeyListener listener) {
        if (value == null) {
            callSafely(TAG, listener, null, new RaveException(700, new String[]{name + " may not be null"}));
            return false;
        }
        return true;
    }

    protected boolean validateNotNull(final String name, final Object value, final RaveAppDataKeysManager.AppDataKeySetListener listener) {
        if (value == null) {
            callSafely(TAG, listener, null, new RaveException(700, new String[]{name + " may not be null"}));
            return false;
        }
        return true;
    }

    //=================================================================================================
    // utility function to validate that value between min and max
    //=================================================================================================
    protected static RaveException validateStringLength(final String label, final String value, final int min, final int max) {
        if (value != null) {
            if (value.length() < min) {
                return new RaveException(label + " is too short - must be between " + min + " and " + max);
            }
            else if (value.length() > max) {
                return new RaveException(label + " is too long - must be between " + min + " and " + max);
            }
        }
        return null;
    }

    /**
     * The no-network code gets its own subclass so callers can single it out with instanceof;
     * every other code goes through RaveException.exception.
     */
    public static RaveException createException(int errorCode, String description) {
        if (errorCode == RaveException.ERROR_CODE_NO_NETWORK) {
            return new RaveNoNetworkException(description);
        }
        else {
            return RaveException.exception(errorCode, description);
        }
    }

    //=================================================================================================
    // Date conversions
    //=================================================================================================
    public static Date fromServerDate(final String serverDate) {
        if (serverDate == null || serverDate.equals("1900-01-01")) {
            return null;
        }
        Time t = new Time();
        if (t.parse3339(serverDate)) {
            t.switchTimezone(TimeZone.getDefault().getID());
        }
        return new Date(t.toMillis(false));
    }

    /**
     * Requires a non-null date. The instant is moved to UTC and formatted with format3339(false),
     * which gives a full date-time rather than the date-only form.
     */
    public static String toServerDate(final Date date) {
        Time t = new Time();
        t.set(date.getTime());
        t.switchTimezone("UTC");
        return t.format3339(false);
    }


    //=================================================================================================
    // These two maps and the two methods after them convert third party source identifiers
    // between their client and server forms.
    //=================================================================================================

    private static HashMap<String,String> clientToServerSources = new HashMap<String,String>();
    static {
        clientToServerSources.put("Facebook", "facebook");
        clientToServerSources.put("Google+", "gplus");
        clientToServerSources.put("Google", "google");
    }
    private static HashMap<String,String> serverToClientSources = new HashMap<String,String>();
    static {
        serverToClientSources.put("facebook", "Facebook");
        serverToClientSources.put("gplus", "Google+");
        serverToClientSources.put("google", "Google");
    }

    protected static String toServerSource(final String source) {
        return clientToServerSources.get(source);
    }

    protected static String fromServerSource(final String source) {
        return serverToClientSources.get(source);
    }

    //=================================================================================================
    // URL encoding support
    //=================================================================================================

    protected String urlEncode(final String source) {
        try {
            return URLEncoder.encode(source, "UTF-8");
        }
        catch (UnsupportedEncodingException err) {
            RaveLog.e(TAG, "UnsupportedEncodingException", err);
            return source;
        }
    }

    /**
     * Needs the manager to be set up, as do the gateway and the other calls through
     * MidaLor.getManager().
     */
    protected DaoSession getDaoSession() {
        return MidaLor.getManager().getMediator().getDaoSession();
    }

    /**
     * Static, so static helpers can use it too; like getDaoSession, it dereferences the manager
     * without a null check.
     */
    protected static RaveServerGateway getServerGateway() {
        return MidaLor.getManager().getServerGateway();
    }

    @Override
    public void onRaveInit(RaveCompletionListener listener) {
    }

    //=================================================================================================
    // This parses a JSON user with values from the server and assigns to the "me" cached user.
    //=================================================================================================
    protected UserParseResult parseIntoCurrentUser(final JSONObject jsonObject) throws JSONException {
        String raveId = jsonObject.optString("uuid");
        User newUser;
        if (raveId != null) {
            newUser = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(raveId);
            if (newUser == null) {
                RaveLog.w(TAG, "Unexpected UUID to parse: " + raveId);
                newUser = new User();
            }
        }
        else {
            newUser = new User();
        }

        return parseUser(newUser, jsonObject);
    }

    //=================================================================================================
    // This queues a request; the completion listener is called when the response arrives.
    //=================================================================================================
    protected JsonObjectRequest queueSimpleJSONRequest(final int method, final String url, final JSONObject json, final String logTag, final RaveCompletionListener listener) {
        final RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONRequest(method, url, json,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject jsonObject, RaveException error) {
                        callSafely(logTag, listener, error);
                    }
                });
        getServerGateway().queueRequest(request);
        return request;
    }

    //=================================================================================================
    // This will save the user information into the DB, overwriting whatever was there, then it will
    // fire off user did update messages.  If you have a changeset, just pass it in.  If not, we can
    // do a compare.  Because "isGuest" is derived from the state, it is possible to report a change
    // even though the result is the same as the original.
    //=================================================================================================
    protected void saveToCurrentUser(final User newInfo, final Collection<String> changeSet, final boolean isAuthenticationEvent) {
        // The signed-in meta user supplies the current rave id; with no meta user, raveId stays
        // null and a change set is always computed.
        final RaveMetaUser meta = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
        String raveId = null;

        if (meta != null) {
            raveId = meta.getRaveId();
        }

        final Collection<String> _changeSet;
        // A supplied change set is trusted only when it describes the signed-in user; a null one,
        // or one for a different uuid, is rebuilt by comparing against the cached copy. newInfo
        // must have a non-null uuid, since equals is called on it.
        if (changeSet == null || !newInfo.getUuid().equals(raveId)) {
            // Compare to existing data.
            User curInfo = null;
            if (raveId != null) {
                curInfo = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(raveId);
                if (curInfo != null) {
                    // Refreshing reloads the cached entity, so the comparison sees stored values
                    // rather than fields edited in memory.
                    curInfo.refresh();
                }
            }
            _changeSet = getChangedUserKeys(curInfo, newInfo, isAuthenticationEvent);
        }
        else {
            _changeSet = changeSet;
        }

        // Save the user record.
        MidaLor.getManager().getMeManager().getCache().saveUser(UserKind.ACTIVE, newInfo);

        // Let the authentication and user manager know that the user is updated.
        ((RaveCoreAuthentication) MidaLor.authenticationManager).onUserUpdated(newInfo, null);

        // If there is a change, trigger a notification.
        if (_changeSet.size() > 0) {
            ((RaveCoreUsers) MidaLor.usersManager).fireUserDataChanged(_changeSet);
        }
    }

    /**
     * Builds a change set from scratch with the same client key names parseUser uses. A null
     * curInfo makes every non-null new field count as changed. thirdPartyId is compared only for
     * authentication events. isGuest compares two Booleans, so it is added only when exactly one
     * side is "anonymous". Source ids, tw_uid and the confirmed flag are not compared.
     */
    private Collection<String> getChangedUserKeys(final User curInfo, final User newInfo, boolean newAuthEvent) {
        // Do the comparison to see how different we are.
        final Collection<String> changeSet = new HashSet<String>();
        addKeyIfNotEqual("username", changeSet, curInfo != null ? curInfo.getUsername() : null, newInfo.getUsername());
        addKeyIfNotEqual("displayName", changeSet, curInfo != null ? curInfo.getDisplayName() : null, newInfo.getDisplayName());
        addKeyIfNotEqual("email", changeSet, curInfo != null ? curInfo.getEmail() : null, newInfo.getEmail());
        addKeyIfNotEqual("raveId", changeSet, curInfo != null ? curInfo.getUuid() : null, newInfo.getUuid());
        addKeyIfNotEqual("realName", changeSet, curInfo != null ? curInfo.getName() : null, newInfo.getName());
        addKeyIfNotEqual("facebookId", changeSet, curInfo != null ? curInfo.getFbUid() : null, newInfo.getFbUid());
        addKeyIfNotEqual("googleId", changeSet, curInfo != null ? curInfo.getGoogleUid() : null, newInfo.getGoogleUid());
        if (newAuthEvent) {
            addKeyIfNotEqual("thirdPartyId", changeSet, curInfo != null ? curInfo.getThirdPartyId() : null, newInfo.getThirdPartyId());
        }
        addKeyIfNotEqual("accountState", changeSet, curInfo != null ? curInfo.getState() : null, newInfo.getState());
        addKeyIfNotEqual("gender", changeSet, curInfo != null ? curInfo.getGender() : null, newInfo.getGender());
        addKeyIfNotEqual("pictureURL", changeSet, curInfo != null ? curInfo.getPImageUrl() : null, newInfo.getPImageUrl());
        addKeyIfNotEqual("isGuest", changeSet, curInfo != null && "anonymous".equals(curInfo.getState()), "anonymous".equals(newInfo.getState()));
        addKeyIfNotEqual("birthdate", changeSet, curInfo != null ? curInfo.getBirthdate() : null, newInfo.getBirthdate());

        return changeSet;
    }

}
