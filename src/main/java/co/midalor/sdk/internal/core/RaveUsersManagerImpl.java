/*
 * Implements the user API: it looks up, blocks, unblocks and reports users, checks whether
 * accounts exist, reads and writes custom metadata, and keeps a cached object for the signed-in
 * user. Most methods build a JSON request on the server gateway, queue it, and answer the caller's
 * listener from the response handler. Other methods first install an operation callback on the
 * shared users or me manager and then start the operation, so the callback has to be set before
 * the call that triggers it. Responses about the signed-in user go through handleMeResponse or the
 * callback from setUpdateCurrentUserListener, which refresh the shared currentUser field and
 * persist it with saveToCurrentUser. Every listener call goes through a callSafely overload, which
 * skips null listeners and logs anything the listener throws.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.AccessTokenListener;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveAccessTokenManager;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.util.RaveHashMapUtil;
import co.midalor.util.logger.RaveLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaveUsersManagerImpl extends RaveCoreSupport implements RaveUsersManager, RaveCoreUsers {

    /**
     * Log tag used for every RaveLog call and passed to each callSafely overload in this class.
     */
    protected static final String TAG = RaveUsersManagerImpl.class.getName();

    /**
     * Registered observers. Because this is a HashSet, registering the same observer twice leaves
     * one entry, and it is notified once per change.
     */
    protected Set<RaveCurrentUserObserver> userObservers = new HashSet<RaveCurrentUserObserver>();

    /**
     * Wrapper for the signed-in user's data, shared by getCurrent, handleMeResponse and the update
     * callback. getCurrent sets it to null when no signed-in rave id is known, and replaces it
     * when the rave id changes.
     */
    protected RaveUserImpl currentUser;

    /**
     * The context is kept by the base class and later read through getContext, for example when
     * fetching an access token.
     */
    public RaveUsersManagerImpl(Context context) {
        super(context);
    }

    @Override
    public void addCurrentUserObserver(RaveCurrentUserObserver observer) {
        // Observers added here are notified by fireUserDataChanged until removeCurrentUserObserver
        // is called with the same instance.
        userObservers.add(observer);
    }

    @Override
    public void blockUser(RaveUserReference reference, final RaveCompletionListener listener) {
        // Each validation helper receives the listener and returns false on failure, and the
        // method stops at that point.
        if (!validateNotNull("reference", reference, listener)) return;

        // A uuid reference already is a rave id, so it is validated and blocked directly. An email
        // or username reference is first resolved with a user lookup, and the rave id of the user
        // it finds is blocked.
        if (reference.getKey().equals("uuid")) {
            if (!validateRaveId("raveId", reference.getValue(), listener)) return;

            blockUser(reference.getValue(), listener);
        } else {
            RaveUsers.fetchUser(reference, new RaveUserListener() {
                @Override
                public void onComplete(RaveUser user, RaveException error) {
                    if (error != null) {
                        // A lookup error is passed on unchanged. A successful lookup that yields
                        // no user fails the "user" not-null check instead of sending a block
                        // request.
                        callSafely(TAG, listener, error);
                    } else if (validateNotNull("user", user, listener)) {
                        blockUser(user.getRaveId(), listener);
                    }
                }
            });
        }
    }

    /**
     * Runs the id checks again, because the lookup path reaches this point without them. It then
     * POSTs {"blocked_uuid": raveId} to me/blocked.
     */
    private void blockUser(String raveId, RaveCompletionListener listener) {
        if (!validateNotNullOrEmpty("raveId", raveId, listener)) return;
        if (!validateRaveId("raveId", raveId, listener)) return;

        JSONObject params;
        try {
            params = new JSONObject().put("blocked_uuid", raveId);
        } catch (JSONException error) {
            // If the body cannot be built, the listener receives the wrapped JSONException and no
            // request is queued.
            callSafely(TAG, listener, new RaveException(error));
            return;
        }

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest(
                "me/blocked", params,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        // The response body is ignored. A null error means success.
                        callSafely(TAG, listener, error);
                    }
                });

        getServerGateway().queueRequest(request);
    }

    /**
     * Identities-listener overload. It does nothing when the listener is null and catches any
     * Throwable the listener throws, so the exception does not reach the caller of the response
     * path.
     */
    protected void callSafely(String logTag, RaveIdentitiesListener listener, List<String> identityList, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(identityList, error);
            } catch (Throwable thr) {
                RaveLog.e(logTag, "Error calling onComplete for listener " + listener.getClass().getName(), thr);
            }
        }
    }

    /**
     * call the method to check if an account with this email already exists.  callback with true if exists, false otherwise
     * @param email String
     * @param listener RaveUsersManager.RaveAccountExistsListener
     */
    @Override
    public void checkAccountExists(String email, RaveUsersManager.RaveAccountExistsListener listener){
        // Checked before any work, so an uninitialized SDK fails here rather than inside the users
        // manager.
        assertInitialized();

        if (email == null) {
            callSafely(TAG, listener, false, false, new RaveException("email parameter must not be null"));
            return;
        }

        // The callback has to be installed before checkUser is called, so that the lookup result
        // reaches this listener. On this path hasPassword is reported as false in every case.
        MidaLor.getManager().getUsersManager().setOperationCallback(
                new IOperationManager.IOperationCallback() {
                    @Override
                    public void error(int status, String message) {
                        callSafely(TAG, listener, false, false, createException(status, message));
                    }

                    @Override
                    public void publishResult(int requestType, Object result) {
                        // A non-empty List means an account matched the email. An empty list, or
                        // any result that is not a list, is reported as not existing, with no
                        // error.
                        if (result instanceof List && ((List) result).size() > 0) {
                            callSafely(TAG, listener, true, false, null);
                        } else {
                            callSafely(TAG, listener, false, false, null);
                        }
                    }
                }
        );

        MidaLor.getManager().getUsersManager().checkUser(email);
    }

    @Override
    public void checkThirdPartyAccountExists(String email, final RaveUsersManager.RaveAccountExistsListener listener) {
        assertInitialized();

        if (email == null) {
            callSafely(TAG, listener, false, false, new RaveException("email parameter must not be null"));
            return;
        }

        // This check needs a third-party source setting. Only null is rejected here, whereas
        // updateCurrent also treats an empty string as unset.
        String source = RaveSettings.get(RaveSettings.General.ThirdPartySource);
        if (source == null) {
            callSafely(TAG, listener, false, false, new RaveException("No RaveThirdPartySource set"));
            return;
        }

        String resource;
        try {
            resource = "/" + source + "/email/verify?email=" + URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException error) {
            callSafely(TAG, listener, false, false, new RaveException(error));
            return;
        }

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(
                resource,
                null,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        if (error != null) {
                            callSafely(TAG, listener, false, false, error);
                            return;
                        }

                        try {
                            // Both fields are required. If either one is missing, the
                            // JSONException is reported as exists=false, hasPassword=false along
                            // with the error. On success the error passed on is still null.
                            boolean exists = response.getBoolean("exists");
                            boolean hasPassword = response.getBoolean("has_password");
                            callSafely(TAG, listener, exists, hasPassword, error);
                        } catch (JSONException jsonError) {
                            callSafely(TAG, listener, false, false, new RaveException(jsonError));
                        }
                    }
                });

        getServerGateway().queueRequest(request);
    }

    @Override
    public void fetchAccessToken(AccessTokenListener listener) {
        assertInitialized();
        // Delegates entirely to the token manager, using the context held by the base class.
        RaveAccessTokenManager.fetchAccessToken(getContext(), listener);
    }

    @Override
    public void fetchBlockedUsers(final RaveUsersListener listener) {

        // GET /me/blocked returns a "users" array. Each entry is parsed into a fresh User DAO and
        // wrapped as a RaveUserImpl, keeping the server's order.
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(
                "/me/blocked", null,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        if (error != null) {
                            callSafely(TAG, listener, null, error);
                            return;
                        }
                        final ArrayList<RaveUser> userList = new ArrayList<RaveUser>();

                        try {
                            // If the "users" key is missing or any entry is malformed, the whole
                            // call fails. The listener then gets only the error, never a partial
                            // list.
                            JSONArray jusers = response.getJSONArray("users");
                            for (int i = 0; i < jusers.length(); i++) {
                                JSONObject juser = jusers.getJSONObject(i);
                                // parseUser fills the User passed in from the JSON entry and
                                // returns a result whose user field is that filled DAO.
                                final RaveUserImpl user = new RaveUserImpl(parseUser(new User(), juser).user);
                                userList.add(user);
                            }
                        } catch (JSONException jsonError) {
                            callSafely(TAG, listener, null, new RaveException(jsonError));
                            return;
                        }
                        callSafely(TAG, listener, userList, null);
                    }
                });
        getServerGateway().queueRequest(request);
    }

    @Override
    public void fetchCustomMetadata(final RaveCustomMetadataListener listener) {
        // GET me/metadata returns the metadata as a string under "custom_metadata".
        // RaveHashMapUtil turns that string into a key/value map.
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(
                "me/metadata", null,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        if (error != null) {
                            callSafely(TAG, listener, null, error);
                            return;
                        }
                        try {
                            HashMap<String, String> metadata = RaveHashMapUtil.rs_mapFromMetadataString(response.getString("custom_metadata"));
                            callSafely(TAG, listener, metadata, null);
                        } catch (JSONException e) {
                            // A missing "custom_metadata" field is logged and reported to the
                            // listener with a null map.
                            RaveLog.e(TAG, "Error fetching custom metadata");
                            callSafely(TAG, listener, null, new RaveException(e));
                        }
                    }
                });
        getServerGateway().queueRequest(request);
    }

    @Override
    public void fetchIdentities(RaveIdentitiesListener listener) {
        assertInitialized();
        // Uses the me manager: the adapter is installed first, so that the identity list published
        // by getIdentities reaches this listener.
        MidaLor.getManager().getMeManager().setOperationCallback(createIdentitiesListenerCallbackAdapter(listener));
        MidaLor.getManager().getMeManager().getIdentities();
    }

    @Override
    public void fetchIdentitiesForApplication(RaveIdentitiesListener listener) {
        assertInitialized();
        MidaLor.getManager().getMeManager().setOperationCallback(createIdentitiesListenerCallbackAdapter(listener));
        MidaLor.getManager().getMeManager().getIdentitiesForApplication();
    }

    @Override
    public void fetchRandomUsersForApplication(RaveUsersListener listener) {
        assertInitialized();
        // All three overloads of fetchRandomUsersForApplication install the same users adapter and
        // differ only in the arguments forwarded to the me manager.
        MidaLor.getManager().getMeManager().setOperationCallback(createUsersListenerCallbackAdapter(listener));
        MidaLor.getManager().getMeManager().getRandomUsersForApplication();
    }

    @Override
    public void fetchRandomUsersForApplication(String identityProvider, RaveUsersListener listener) {
        assertInitialized();
        MidaLor.getManager().getMeManager().setOperationCallback(createUsersListenerCallbackAdapter(listener));
        MidaLor.getManager().getMeManager().getRandomUsersForApplication(identityProvider);
    }

    @Override
    public void fetchRandomUsersForApplication(String identityProvider, boolean requiredSignin, int expectedCount, RaveUsersListener listener) {
        assertInitialized();
        MidaLor.getManager().getMeManager().setOperationCallback(createUsersListenerCallbackAdapter(listener));
        MidaLor.getManager().getMeManager().getRandomUsersForApplication(identityProvider, requiredSignin, expectedCount);
    }

    /**
     * Adapts a user listener into a completion listener, so that validation helpers can report
     * failures to it. The user is always passed as null.
     */
    protected RaveCompletionListener wrap(final RaveUserListener listener) {
        return new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException error) {
                callSafely(TAG, listener, null, error);
            }
        };
    }

    /**
     * Looks up a single user by an email, username or Rave ID reference.
     *
     * @param userReference
     * @param userListener
     */
    @Override
    public void fetchUser(RaveUserReference userReference, final RaveUserListener userListener) {

        // A null reference is reported through the wrapped user listener.
        if (!validateNotNull("reference", userReference, wrap(userListener))) return;

        String key = userReference.getKey();
        String path;

        if (key.equals("email") || key.equals("username")) {
            path = "/users?" + key + "=" + urlEncode(userReference.getValue());
        } else if (key.equals("uuid")) {
            if (!validateRaveId("raveId", userReference.getValue(), wrap(userListener))) return;

            path = "/users/" + urlEncode(userReference.getValue());
        } else {
            callSafely(TAG, userListener, null, new RaveException("unrecognized reference key " + key));
            return;
        }

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(
                path,
                null,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        if (error != null) {
                            callSafely(TAG, userListener, null, error);
                            return;
                        }
                        try {
                            // The query form answers with a "users" array, and only its first
                            // entry is used. An empty array yields a null user with a null error,
                            // so "not found" is not treated as an error. The id form answers with
                            // a single "user" object.
                            if (response.has("users")) {
                                JSONArray jusers = response.getJSONArray("users");
                                if (jusers.length() > 0) {
                                    JSONObject juser = jusers.getJSONObject(0);
                                    final RaveUserImpl user = new RaveUserImpl(parseUser(new User(), juser).user);
                                    callSafely(TAG, userListener, user, null);
                                } else {
                                    callSafely(TAG, userListener, null, null);
                                }
                            } else if (response.has("user")) {
                                JSONObject juser = response.getJSONObject("user");
                                final RaveUserImpl user = new RaveUserImpl(parseUser(new User(), juser).user);
                                callSafely(TAG, userListener, user, null);
                            } else {
                                // A body with neither key is reported as a parse error rather than
                                // a missing user.
                                callSafely(TAG, userListener, null, new RaveException("Error parsing response - no user or users in JSON"));
                            }
                        } catch (JSONException error1) {
                            callSafely(TAG, userListener, null, new RaveException(error1));
                        }
                    }
                });
        getServerGateway().queueRequest(request);
    }

    /**
     * Notifies every registered current user observer that the given properties changed.
     * @param changedProperties Collection of changed property names
     */
    @Override
    public void fireUserDataChanged(Collection<String> changedProperties){
        // Iterating over a copy lets observers add or remove observers during the callback.
        // Catching per observer means one failing observer does not stop the rest from being
        // notified.
        for (RaveCurrentUserObserver userObserver : new HashSet<RaveUsersManager.RaveCurrentUserObserver>(this.userObservers)) {
            try {
                userObserver.userChanged(changedProperties);
            } catch (Throwable thr) {
                RaveLog.e(TAG, "There was an exception calling RaveUserObserver [" + userObserver + "]", thr);
            }
        }
    }

    @Override
    public RaveUserImpl getCurrent() {
        // Reads the signed-in rave id from the authentication manager's meta user. This cast
        // requires that manager to be a RaveCoreAuthentication.
        assertInitialized();
        String uuid = null;
        RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
        if (metaUser != null) {
            uuid = metaUser.getRaveId();
        }

        // With no signed-in id, the cached wrapper is dropped and null is returned.
        if (uuid == null) {
            RaveLog.d(TAG, "uuid is null");
            currentUser = null;
        }

        if (uuid != null) {
            // Example: if the cached wrapper holds id "A" and the meta user now reports "B", the
            // wrapper is discarded. It is then rebuilt from the cache entry for "B", or stays null
            // if there is none.
            if (currentUser != null && !uuid.equals(currentUser.getRaveId())) {
                // have an existing user -- let's see if the uuid has changed
                currentUser = null;
            }

            User user = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(uuid);
            if (user == null) {
                RaveLog.i(TAG, "No cached user for uuid [" + uuid + "]");
            }

            // When the cache has no record, an existing wrapper whose id matches is returned
            // unchanged. When the cache has a record, the wrapper is refreshed in place, so
            // holders of the same object see the new data.
            if (user != null) {
                if (currentUser == null) {
                    currentUser = new RaveUserImpl(user);
                } else {
                    currentUser.setUserData(user);
                }
            }
        }

        return currentUser;
    }

    @Override
    public RaveUser getUserById(String uuid) {
        // Reads the local cache only, with no network request. It returns null for any id that has
        // not been cached.
        assertInitialized();
        User user = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(uuid);
        if (user == null) {
            return null;
        } else {
            return new RaveUserImpl(user);
        }
    }

    /**
     * Wraps each DAO in a RaveUserImpl, keeping list order. The list is sized up front to the
     * input size.
     */
    private static List<RaveUser> convertUsers(List<User> users) {
        List<RaveUser> rsUsers = new ArrayList<RaveUser>(users.size());
        for (User user : users) {
            rsUsers.add(new RaveUserImpl(user));
        }

        return rsUsers;
    }

    /**
     * Bridges the operation-manager callbacks to a users listener. An error becomes a null list
     * plus an exception built from the status and message.
     */
    protected IOperationManager.IOperationCallback createUsersListenerCallbackAdapter(final RaveUsersListener listener) {
        return new IOperationManager.IOperationCallback() {
            @Override
            public void error(int status, String message) {
                if (listener != null) {
                    callSafely(TAG, listener, null, createException(status, message));
                }
            }

            @Override
            public void publishResult(int requestType, Object result) {
                // Only a List whose first element is a User, or an empty List, is delivered. Any
                // other result is ignored and the listener is not called. Only the first element's
                // type is checked before the raw cast in convertUsers.
                if (listener != null && result instanceof List) {
                    List listResult = (List<?>) result;
                    if (listResult.size() == 0 || listResult.get(0) instanceof User) {
                         List<RaveUser> users = convertUsers(listResult);
                        callSafely(TAG, listener, users, null);
                    }
                }
            }
        };
    }

    /**
     * Same bridge as the users adapter, but it delivers List results directly to an identities
     * listener.
     */
    protected IOperationManager.IOperationCallback createIdentitiesListenerCallbackAdapter(final RaveIdentitiesListener listener) {
        return new IOperationManager.IOperationCallback() {
            @Override
            public void error(int status, String message) {
                if (listener != null) {
                    callSafely(TAG, listener, null, createException(status, message));
                }
            }

            @Override
            public void publishResult(int requestType, Object result) {
                if (listener != null && result instanceof List) {
                    List listResult = (List<?>) result;
                    // Only the first element is checked for being a String. An empty list is
                    // delivered as an empty identity list.
                    if (listResult.size() == 0 || listResult.get(0) instanceof String) {
                        callSafely(TAG, listener, listResult, null);
                    }
                }
            }
        };
    }

    /**
     * Shared by pushUserChanges and updateMe. It parses the "user" object with
     * parseIntoCurrentUser, refreshes or creates currentUser, persists the result with its change
     * set, and then reports success.
     */
    private void handleMeResponse(JSONObject response, RaveException error, RaveCompletionListener listener) {
        if (error != null) {
            callSafely(TAG, listener, error);
            return;
        }
        try {
            // If the "user" key is missing, a JSONException goes to the listener and currentUser
            // is left untouched.
            UserParseResult result = parseIntoCurrentUser(response.getJSONObject("user"));
            if (currentUser != null) {
                currentUser.setUserData(result.user);
            } else {
                currentUser = new RaveUserImpl(result.user);
            }

            saveToCurrentUser(result.user, result.changeSet, false);
            // The error is always null at this point, so this reports success.
            callSafely(TAG, listener, error);
        } catch (JSONException jsonError) {
            callSafely(TAG, listener, new RaveException(jsonError));
        }
    }

    @Override
    public void pushCurrent(final RaveCompletionListener listener) {
        assertInitialized();
        // The update callback has to be in place before putMe starts, so that the User it
        // publishes updates currentUser and reaches this listener.
        setUpdateCurrentUserListener(listener);

        // Dereferences currentUser, so a current user must already have been loaded, for example
        // by getCurrent or updateCurrent.
        MidaLor.getManager().getMeManager().putMe(currentUser.getDaoUser());
    }

    @Override
    public void pushProfilePicture(String path, final RaveCompletionListener listener) {
        assertInitialized();
        setUpdateCurrentUserListener(listener);

        // The upload goes through the me manager. A User published afterwards refreshes
        // currentUser through the same callback as pushCurrent.
        MidaLor.getManager().getMeManager().postProfileImage(path);
    }

    @Override
    public void pushUserChanges(RaveUserChanges changes, final RaveCompletionListener listener) {
        // putOpt skips null values, so only the fields that were set are sent. Example: changes
        // with only displayName "Kim" give {"user":{"display_name":"Kim"}}. A birthdate is
        // converted with toServerDate before it is sent.
        JSONObject root = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            user.putOpt("username", changes.username);
            user.putOpt("display_name", changes.displayName);
            user.putOpt("name", changes.realName);
            user.putOpt("email", changes.email);
            user.putOpt("gender", changes.gender);
            user.putOpt("birthdate", changes.birthdate == null ? null : toServerDate(changes.birthdate));
            root.put("user", user);
        } catch (JSONException jsonError) {
            callSafely(TAG, listener, new RaveException(jsonError));
            return;
        }

        // The PUT /me response carries the updated user and is handled exactly like a refresh from
        // updateMe.
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPUTRequest(
                "/me",
                root,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        handleMeResponse(response, error, listener);
                    }
                });
        getServerGateway().queueRequest(request);
    }

    /**
     * Installs the callback that pushCurrent and pushProfilePicture depend on. A published User
     * refreshes or creates currentUser and is saved with a null change set. Results of any other
     * type are ignored, so the listener is not called for them.
     */
    private void setUpdateCurrentUserListener(final RaveCompletionListener listener){
        MidaLor.getManager().getMeManager().setOperationCallback(
                new IOperationManager.IOperationCallback() {

                    @Override
                    public void publishResult(int requestType, Object result) {
                        if (result instanceof User) {
                            User user = (User) result;
                            if (currentUser != null) {
                                currentUser.setUserData(user);
                            } else {
                                currentUser = new RaveUserImpl(user);
                            }

                            saveToCurrentUser(user, null, false);
                            callSafely(TAG, listener, null);
                        }
                    }

                    @Override
                    public void error(int status, String message) {
                        callSafely(TAG, listener, createException(status, message));
                    }
                }
        );
    }

    @Override
    public void removeCurrentUserObserver(RaveCurrentUserObserver observer) {
        // Removal relies on the same equality as registration, so the instance that was added must
        // be passed in.
        userObservers.remove(observer);
    }

    @Override
    public void reportUser(String uuid, RaveCompletionListener listener) {
        // Reports the user without an abuse text, so the body carries no "data" field.
        reportUser(uuid, null, listener);
    }

    @Override
    public void reportUser(String uuid, String abuseReport, final RaveCompletionListener listener) {
        if (!validateNotNull("raveId", uuid, listener)) return;
        if (!validateRaveId("raveId", uuid, listener)) return;

        JSONObject root = new JSONObject();
        JSONObject user = new JSONObject();

        // Reports longer than 64 characters are cut to their first 64. Example: a 100-character
        // report is sent as characters 0 to 63.
        if (abuseReport != null && abuseReport.length() > 64) {
            abuseReport = abuseReport.substring(0, 64);
        }

        try {
            // The body is {"user":{"uuid":id}} plus "data" only when a report is present. It is
            // POSTed to /me/report_user, and only the error is passed back.
            user.putOpt("uuid", uuid);
            root.put("user", user);
            if (abuseReport != null) {
                root.put("data", abuseReport);
            }
        } catch (JSONException jsonError) {
            callSafely(TAG, listener, new RaveException(jsonError));
            return;
        }

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest(
                "/me/report_user",
                root,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        callSafely(TAG, listener, error);
                    }
                });
        getServerGateway().queueRequest(request);

    }

    /**
     * Sets one or more key/value pairs to be used as metadata in the service
     *
     * @param keyValues The key value pairs to be added
     */
    @Override
    public void setCustomMetadata(HashMap<String, String> keyValues, final RaveCompletionListener listener) {
        // The map's entries are copied into a JSON object and sent as {"custom_metadata": {...}}.
        // The same field is read back as a string by fetchCustomMetadata.
        JSONObject metaDataValues = new JSONObject(keyValues);
        JSONObject payload = new JSONObject();

        try {
            payload.put("custom_metadata", metaDataValues);
        } catch (JSONException e) {
            RaveLog.e(TAG, "Error setting metadata paylaod");
        }
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest(
                "me/metadata", payload,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        // The response body is ignored. A null error means the metadata was
                        // accepted.
                        callSafely(TAG, listener, error);
                    }
                });
        getServerGateway().queueRequest(request);
    }

    @Override
    public void unblockUser(String raveId, final RaveCompletionListener listener) {
        if (!validateNotNullOrEmpty("raveId", raveId, listener)) return;
        if (!validateRaveId("raveId", raveId, listener)) return;

        // The id is appended without URL encoding. It has already passed validateRaveId before the
        // DELETE request is built.
        String path = "me/blocked/" + raveId;

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONDELETERequest(
                path, null,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        callSafely(TAG, listener, error);
                    }
                });

        getServerGateway().queueRequest(request);
    }

    @Override
    public void updateCurrent(final RaveCompletionListener listener) {
        assertInitialized();

        // With no third-party source, whether null or empty, the profile is refreshed straight
        // from /me. Otherwise the third-party info is fetched first, and /me is refreshed only if
        // that step reports no error. Its success flag is not consulted.
        String thirdPartySource = RaveSettings.get(RaveSettings.General.ThirdPartySource);
        if (thirdPartySource == null || "".equals(thirdPartySource)) {
            updateMe(listener);
        } else {
            RaveAuthenticationManager.RaveConnectStateListener profileListener = new RaveAuthenticationManager.RaveConnectStateListener() {
                @Override
                public void onComplete(boolean success, String token, RaveException error) {
                    if (error != null) {
                        callSafely(TAG, listener, error);
                    } else {
                        updateMe(listener);
                    }

                }
            };
            MidaLor.authenticationManager.fetchThirdPartyInfo(thirdPartySource, profileListener);
        }
    }

    /**
     * GET /me, whose response refreshes currentUser through handleMeResponse.
     */
    private void updateMe(final RaveCompletionListener listener) {

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(
                "/me", null,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        handleMeResponse(response, error, listener);
                    }
                });
        getServerGateway().queueRequest(request);
    }

    @Override
    public void updateUserById(final String raveId, final RaveCompletionListener listener) {
        assertInitialized();

        if (!validateNotNullOrEmpty("raveId", raveId, listener)) return;
        if (!validateRaveId("raveId", raveId, listener)) return;

        // Uses this class's fetchUser by rave id, then saves the returned DAO partially into the
        // local cache. A "not found" result arrives as a null user with no error. It fails the
        // instanceof check and is reported as "Internal error".
        fetchUser(RaveUserReference.byRaveId(raveId),new RaveUserListener() {
            @Override
            public void onComplete(RaveUser user, RaveException error) {
                if(error != null){
                    callSafely(TAG, listener, error);
                } else if(user instanceof RaveUserImpl){
                    RaveUserImpl userImpl = (RaveUserImpl) user;
                    MidaLor.getManager().getMeManager().getCache().saveUserPartial(userImpl.getDaoUser());
                    callSafely(TAG, listener, null);
                } else {
                    RaveLog.e(TAG, "RaveUser returned is not an instance of RaveUserImpl - cannot get DAO obj");
                    callSafely(TAG, listener, new RaveException("Internal error"));
                }
            }
        });
    }

    /**
     * Account-exists overload: it skips null listeners and logs any Throwable, so a failing
     * listener cannot break the response handler.
     */
    private void callSafely(String logTag, final RaveAccountExistsListener listener, boolean exists, boolean hasPassword, RaveException e) {
        if (listener != null) {
            try {
                listener.onComplete(exists, hasPassword, e);
            } catch (Throwable thr) {
                RaveLog.e(logTag, "Error calling onComplete for listener " + listener.getClass().getName(), thr);
            }
        }
    }

    /**
     * Metadata overload, with the same null check and exception logging as the other callSafely
     * variants.
     */
    private void callSafely(String logTag, RaveCustomMetadataListener listener, HashMap<String, String> metadata, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(metadata, error);
            } catch (Throwable thr) {
                RaveLog.e(logTag, "Error calling onComplete for listener " + listener.getClass().getName(), thr);
            }
        }
    }
}
