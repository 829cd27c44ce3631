/*
 * Manages the user's friend lists and friend requests by combining REST calls queued on the server
 * gateway with a local greenDAO cache of Friend rows. Syncing goes plugin by plugin:
 * tryFriendsSyncAll walks the connect plugins, and each tryFriendsSync decides whether that plugin
 * pushes its contacts now (forced, asked of the decorator, or by elapsed time). updateFriendsList
 * runs that chain first, then downloads the server's list and replaces the cached rows for that
 * list key. friendsListQuery reads only that cache, so it returns what the last update stored.
 * Request operations validate their arguments, build a /me/friends path, and report through
 * listeners, with the callSafely helpers here logging anything a listener throws.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveFriend;
import co.midalor.sdk.core.RaveFriendsManager;
import co.midalor.sdk.core.RaveRelationship;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.dao.Friend;
import co.midalor.sdk.internal.dao.FriendDao;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes its validation helpers, DAO session and server gateway from the relationship manager base
 * class, and implements both the public friends API and the core sync interface.
 */
public class RaveFriendsManagerImpl extends RaveCoreRelationshipManager implements RaveFriendsManager, RaveCoreFriends {
    /**
     * Tag passed to every callSafely call, so listener failures are logged under one name.
     */
    private static final String TAG = "RaveFriendsManager";

    /**
     * Optional; it stays null until setLiveContactsDecorator is called, and while null, non-forced
     * Facebook syncs fall back to the date check in tryFriendsSync.
     */
    private RaveLiveContactsDecorator liveContactsDecorator;

    public RaveFriendsManagerImpl(Context context) {
        super(context);
    }

    /**
     * Advances the plugin chain: tryFriendsSyncIterator calls back here from each plugin's
     * completion listener, so each plugin's sync starts only after the previous one completes.
     * When the iterator is exhausted, or the plugin collection was empty, the caller's listener
     * gets null directly, without the callSafely guard.
     */
    private void attemptFriendsSyncNextOrDone(final Iterator<RaveConnectPlugin> i, final RaveCompletionListener listener) {
        if (i.hasNext()) {
            tryFriendsSyncIterator(i, listener);
        } else {
            listener.onComplete(null);
        }
    }

    /**
     * Returns true when the plugin has never synced, or when more time has passed than the
     * ContactsUpdateInterval setting. diff is a millisecond difference, so the setting is compared
     * as milliseconds. Example: a last sync 3,600,000 ms ago with an interval of 1,800,000 gives
     * true, and one 600,000 ms ago gives false. Equal values give false because the test is
     * strictly greater.
     */
    private boolean checkShouldSyncContactsByDate(RaveConnectPlugin plugin) {
        Date lastSynced = plugin.getLastFriendsSyncDate();
        if (lastSynced == null) {
            return true;
        }
        long diff = new Date().getTime() - lastSynced.getTime();
        return diff > RaveSettings.getAsInteger(RaveSettings.General.ContactsUpdateInterval);
    }

    /**
     * Downloads the server's contacts for one list key and replaces the local cache for that key;
     * it is reached only from updateFriendsList, after the plugin syncs have finished.
     */
    private void doUpdateFriendsListREST(final String listKey, final RaveCompletionListener listener) {
        String path = "/me/friends/" + listKey + "/contacts";
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                    return;
                }

                try {
                    JSONArray contacts = response.getJSONArray("users");

                    FriendDao dao = getDaoSession().getFriendDao();
                    QueryBuilder<Friend> builder = dao.queryBuilder();
                    // Clears every cached row for this list key before inserting the fresh ones,
                    // so contacts the server no longer returns disappear. The delete runs before
                    // any entry is parsed, so a JSONException partway through leaves only the rows
                    // inserted before it.
                    builder.where(FriendDao.Properties.ListKey.eq(listKey)).buildDelete().executeDeleteWithoutDetachingEntities();

                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject o = contacts.getJSONObject(i);
                        Friend f = new Friend();
                        f.setListKey(listKey);
                        // optString yields an empty string for a missing field, so only uuid, read
                        // with getString, is required; an entry without it throws and ends the
                        // loop with an error.
                        f.setUsername(o.optString("username"));
                        f.setDisplayName(o.optString("display_name"));
                        f.setRealname(o.optString("name"));
                        f.setPImageUrl(o.optString("profile_image_url"));
                        // Stored as one comma-joined string, which friendsListQuery splits back
                        // into a list with parseSourcesFromString.
                        String sources = sourcesToString(o.optJSONArray("sources"));
                        f.setSources(sources);
                        f.setRaveId(o.getString("uuid"));

                        dao.insert(f);
                    }
                } catch (JSONException e) {
                    callSafely(TAG, listener, new RaveException(e));
                    return;
                }

                // Reached only after every entry was inserted.
                callSafely(TAG, listener, null);
            }

        });
        getServerGateway().queueRequest(request);
    }

    /**
     * Shared body of fetchReceivedFriendRequests and fetchSentFriendRequests. key is "received" or
     * "sent" and becomes the last path segment; for example, listKey default with key sent
     * requests /me/friends/default/requests/sent.
     */
    private void fetchFriendRequests(final String listKey, final String key, final RaveFriendsRequestListener listener) {
        // Repeats the public methods' check, so a direct call with a null or empty key reports an
        // error instead of building a path containing "null" or an empty segment.
        if (TextUtils.isEmpty(listKey)) {
            callSafely(TAG, listener, null, new RaveException("listKey is a required field"));
            return;
        }

        String path = "/me/friends/" + listKey + "/requests/" + key;
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, null, exception);
                    return;
                }

                // Results are delivered only when every entry parses; a JSONException discards the
                // partial list and reports the error with a null list.
                List<RaveFriendRequest> results = new ArrayList<>();
                try {
                    JSONArray contacts = response.getJSONArray("requests");

                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject o = contacts.getJSONObject(i);

                        JSONObject user = o.getJSONObject("user");
                        // Each request needs a user object with a uuid and a ts timestamp, which
                        // RaveCoreSupport.fromServerDate converts; the other user fields become
                        // empty strings when absent.
                        String ts = o.getString("ts");

                        RaveFriendRequestImpl friendRequest = new RaveFriendRequestImpl();
                        friendRequest.setUsername(user.optString("username"));
                        friendRequest.setDisplayName(user.optString("display_name"));
                        friendRequest.setRealName(user.optString("name"));
                        friendRequest.setPictureURL(user.optString("profile_image_url"));
                        friendRequest.setRaveId(user.getString("uuid"));

                        friendRequest.setDate(RaveCoreSupport.fromServerDate(ts));

                        results.add(friendRequest);
                    }
                } catch (JSONException e1) {
                    callSafely(TAG, listener, null, new RaveException(e1));
                    return;
                }

                callSafely(TAG, listener, results, null);
            }

        });
        getServerGateway().queueRequest(request);
    }

    /**
     * Inverse of sourcesToString: "facebook,phone" becomes [facebook, phone]. Null or empty input
     * gives an empty list that callers can add to. StringTokenizer skips empty tokens, so "a,,b"
     * gives [a, b], and a source whose text contains a comma comes back as two entries.
     */
    protected static List<String> parseSourcesFromString(String sources) {
        if (sources == null || "".equals(sources)) {
            return new ArrayList<>();
        }

        StringTokenizer st = new StringTokenizer(sources, ",");
        List<String> parsed = new ArrayList<>();
        while(st.hasMoreTokens()) {
            parsed.add(st.nextToken());
        }
        return parsed;
    }

    /**
     * Posts the friend's uuid as friend_uuid to the list's requests path. The public overload
     * validates listKey and the id before calling. If building the JSON body fails, the error goes
     * to the listener and nothing is queued.
     */
    private void sendFriendRequest(final String listKey, String friendRaveId, final RaveCompletionListener listener) {
        String path = "/me/friends/" + listKey + "/requests";
        JSONObject object = new JSONObject();
        try {
            object.put("friend_uuid", friendRaveId);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
            return;
        }

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest(path, object, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject object, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                    return;
                }
                callSafely(TAG, listener, null);
            }
        });
        getServerGateway().queueRequest(request);
    }

    /**
     * Joins the entries with commas and no spaces, so ["facebook","phone"] gives "facebook,phone";
     * a null or empty array gives an empty string.
     */
    public static String sourcesToString(JSONArray sources) throws JSONException {
        StringBuffer sb = new StringBuffer();
        if(sources != null) {
            for (int i = 0; i < sources.length(); i++) {
                if (i > 0) {
                    sb.append(",");
                }

                sb.append(sources.getString(i));
            }
        }

        return sb.toString();
    }

    /**
     * Starts the next plugin's sync without forcing it, so that plugin still applies its own
     * enabled and timing checks. The completion listener ignores the plugin's exception and moves
     * on, so one failing plugin does not stop the others, and no error from this chain reaches the
     * final listener.
     */
    private void tryFriendsSyncIterator(final Iterator<RaveConnectPlugin> i, final RaveCompletionListener listener) {
        tryFriendsSync(i.next().getKeyName(), false, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                attemptFriendsSyncNextOrDone(i, listener);
            }
        });
    }

    /**
     * Accepts a received request with PUT on the received path. Checks run in order: listKey
     * present, raveId present, then raveId format. The method returns before queuing anything on
     * the first check that fails.
     */
    @Override
    public void acceptFriendRequest(final String listKey, final String raveId, final RaveCompletionListener listener) {
        if (!validateNotNullOrEmpty("listKey", listKey, listener)) {
            return;
        }

        if (!validateNotNullOrEmpty("raveId", raveId, listener)) {
            return;
        }

        if (!validateRaveId("raveId", raveId, listener)) {
            return;
        }

        String path = "/me/friends/" + listKey + "/requests/received/" + raveId;
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPUTRequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject object, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                    return;
                }
                callSafely(TAG, listener, null);
            }
        });
        getServerGateway().queueRequest(request);
    }

    /**
     * Delivers request results to a typed listener. A null listener is ignored, and anything the
     * listener throws is logged, so a faulty callback cannot break the response handler that
     * called it.
     */
    protected void callSafely(String tag, RaveFriendsRequestListener listener, List<RaveFriendRequest> requests, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(requests, exception);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Same guard as callSafely, for token listeners.
     */
    protected void callTokenSafely(String tag, RaveFriendTokenListener listener, String token, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(token, exception);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Withdraws a request the user sent, using DELETE on the sent path for that id.
     */
    @Override
    public void cancelFriendRequest(final String listKey, final String raveId, final RaveCompletionListener listener) {
        if (!validateNotNullOrEmpty("listKey", listKey, listener)) {
            return;
        }

        if (!validateNotNullOrEmpty("raveId", raveId, listener)) {
            return;
        }

        if (!validateRaveId("raveId", raveId, listener)) {
            return;
        }

        String path = "/me/friends/" + listKey + "/requests/sent/" + raveId;
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONDELETERequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject object, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                    return;
                }
                callSafely(TAG, listener, null);
            }
        });
        getServerGateway().queueRequest(request);
    }

    /**
     * Claims a token made by createFriendRequestTokenForList; only the token's presence is
     * checked, and it goes into the path as given.
     */
    @Override
    public void claimFriendRequestToken(final String token, final RaveCompletionListener listener) {
        if (!validateNotNullOrEmpty("token", token, listener)) {
            return;
        }

        String path = "/me/friends/requests/" + token + "/claim";
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject object, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                    return;
                }
                callSafely(TAG, listener, null);
            }
        });
        getServerGateway().queueRequest(request);
    }

    /**
     * Asks the server for a friend request token for the list and passes on the response's token
     * field. A validation failure goes through wrap, so the token listener receives a null token
     * with the error.
     */
    @Override
    public void createFriendRequestTokenForList(String listKey, final RaveFriendTokenListener listener) {
        if (!validateNotNullOrEmpty("listKey", listKey, wrap(listener))) {
            return;
        }
        String path = "/me/friends/" + listKey + "/requests/token";
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject object, RaveException exception) {
                if (exception != null) {
                    callTokenSafely(TAG, listener, null, exception);
                    return;
                }
                try {
                    callTokenSafely(TAG, listener, object.getString("token"), null);
                } catch (Exception e) {
                    callTokenSafely(TAG, listener, null, new RaveException(e));
                }
            }
        });
        getServerGateway().queueRequest(request);
    }

    /**
     * Validates through wrap, so a failure reaches the typed listener with a null list, and then
     * hands off to fetchFriendRequests; fetchSentFriendRequests follows the same pattern.
     */
    @Override
    public void fetchReceivedFriendRequests(String listKey, RaveFriendsRequestListener listener) {
        if (!validateNotNullOrEmpty("listKey", listKey, wrap(listener))) {
            return;
        }
        fetchFriendRequests(listKey, "received", listener);
    }

    @Override
    public void fetchSentFriendRequests(String listKey, RaveFriendsRequestListener listener) {
        if (!validateNotNullOrEmpty("listKey", listKey, wrap(listener))) {
            return;
        }
        fetchFriendRequests(listKey, "sent", listener);
    }

    /**
     * Builds a query over the local cache only; no network call happens. Filter, paging and
     * ordering values come from the inherited builder fields and are read when get is called, so
     * each get reruns the query with the current settings.
     */
    @Override
    public RaveRelationship.ListQueryBuilder<RaveFriend> friendsListQuery(final String listKey) {
        return new BaseRelationshipQueryBuilder<RaveFriend>() {
            @Override
            public List<RaveFriend> get() {
                QueryBuilder<Friend> builder = getDaoSession().getFriendDao().queryBuilder().where(FriendDao.Properties.ListKey.eq(listKey));
                Property field = null;
                // Any other whereField leaves field null, so only the list key filter applies and
                // wherePattern is ignored.
                if (whereField == RaveRelationship.WHERE.DISPLAY_NAME) {
                    field = FriendDao.Properties.DisplayName;
                } else if (whereField == RaveRelationship.WHERE.REAL_NAME) {
                    field = FriendDao.Properties.Realname;
                } else if (whereField == RaveRelationship.WHERE.USERNAME) {
                    field = FriendDao.Properties.Username;
                }
                if (field != null) {
                    if (isWhereLike) {
                        // like uses the pattern as given, so SQL wildcards such as % must already
                        // be in wherePattern.
                        builder = builder.where(field.like(wherePattern));
                    } else {
                        builder = builder.where(field.eq(wherePattern));
                    }
                }
                if (offset != null) {
                    builder = builder.offset(offset);
                }
                if (limit != null) {
                    builder = builder.limit(limit);
                }
                // An orderBy value not matched below leaves the database's default order.
                if (orderBy != null) {
                    if (orderBy == RaveRelationship.ORDER_BY.DISPLAY_NAME) {
                        builder = builder.orderAsc(FriendDao.Properties.DisplayName);
                    } else if (orderBy == RaveRelationship.ORDER_BY.DISPLAY_NAME_DESC) {
                        builder = builder.orderDesc(FriendDao.Properties.DisplayName);
                    } else if (orderBy == RaveRelationship.ORDER_BY.USERNAME) {
                        builder = builder.orderAsc(FriendDao.Properties.Username);
                    } else if (orderBy == RaveRelationship.ORDER_BY.USERNAME_DESC) {
                        builder = builder.orderDesc(FriendDao.Properties.Username);
                    } else if (orderBy == RaveRelationship.ORDER_BY.REAL_NAME) {
                        builder = builder.orderAsc(FriendDao.Properties.Realname);
                    } else if (orderBy == RaveRelationship.ORDER_BY.REAL_NAME_DESC) {
                        builder = builder.orderDesc(FriendDao.Properties.Realname);
                    }
                }
                List<Friend> friends = builder.build().list();
                List<RaveFriend> named = new ArrayList<>();
                // Copies each row into a new RaveFriendImpl and turns the stored sources string
                // back into a list.
                for (Friend f : friends) {
                    RaveFriendImpl namedFriend = new RaveFriendImpl();
                    namedFriend.setSources(parseSourcesFromString(f.getSources()));
                    namedFriend.setRaveId(f.getRaveId());
                    namedFriend.setDisplayName(f.getDisplayName());
                    namedFriend.setUsername(f.getUsername());
                    namedFriend.setRealName(f.getRealname());
                    namedFriend.setPictureURL(f.getPImageUrl());
                    named.add(namedFriend);
                }
                return named;
            }
        };
    }

    /**
     * Sync needs a registered plugin that holds a current token. An ENABLED state then allows sync
     * whenever the user is not authenticated, and otherwise only if the plugin was last known
     * ready; DISABLED always refuses. Any other state falls back to the AutoSyncFriends setting:
     * with the setting listing "Facebook", the Facebook plugin syncs only if it was also last
     * known ready, and a null setting refuses.
     */
    @Override
    public boolean isFriendSyncEnabled(String keyName) {
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(keyName);
        if (plugin == null) {
            return false;
        }

        if (plugin.getCurrentToken() == null) {
            return false;
        }

        RaveConnectPlugin.RaveFriendsSyncState state = plugin.getFriendsSyncState();
        boolean enabled;
        if (state == RaveConnectPlugin.RaveFriendsSyncState.ENABLED) {
            enabled = !MidaLor.isAuthenticated() || plugin.getLastKnownReadiness();
        } else if (state == RaveConnectPlugin.RaveFriendsSyncState.DISABLED) {
            enabled = false;
        } else {
            List<String> autoSync = RaveSettings.getAsList(RaveSettings.General.AutoSyncFriends);
            boolean allowByPref = autoSync != null && autoSync.contains(keyName);
            enabled = plugin.getLastKnownReadiness() && allowByPref;
        }

        return enabled;
    }

    /**
     * Asks the server to sync the named contact lists from an external source. listNames must not
     * be null, while sourceName is not checked and goes into the path as given.
     */
    @Override
    public void postContactListSync(final String sourceName, Map<String, ?> startSettings, List<String> listNames, final RaveCompletionListener listener) {
        if (!validateNotNull("lists", listNames, listener)) {
            return;
        }
        String path = "/me/contact_lists/sync/external/" + sourceName;
        JSONObject params = new JSONObject();
        JSONArray unnamed_lists = new JSONArray(listNames);
        try {
            // startSettings are added to the body through addDeepJSON under sourceName, next to
            // the list_names array.
            addDeepJSON(params, sourceName, startSettings);
            params.put("list_names", unnamed_lists);
        } catch (JSONException e1) {
            callSafely(TAG, listener, new RaveException(e1));
            return;
        }

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest(path, params, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject object, final RaveException exception) {
                // Success and failure share one call; exception is null on success.
                callSafely(TAG, listener, exception);
            }

        });
        getServerGateway().queueRequest(request);
    }

    /**
     * Declines a received request; the path is the same as in acceptFriendRequest, but the method
     * is DELETE instead of PUT.
     */
    @Override
    public void rejectFriendRequest(final String listKey, final String raveId, final RaveCompletionListener listener) {
        if (!validateNotNullOrEmpty("listKey", listKey, listener)) {
            return;
        }

        if (!validateNotNullOrEmpty("raveId", raveId, listener)) {
            return;
        }

        if (!validateRaveId("raveId", raveId, listener)) {
            return;
        }

        String path = "/me/friends/" + listKey + "/requests/received/" + raveId;
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONDELETERequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject object, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                    return;
                }
                callSafely(TAG, listener, null);
            }
        });
        getServerGateway().queueRequest(request);
    }

    /**
     * Removes the friend on the server only; the cached Friend rows for the list stay until the
     * next updateFriendsList replaces them.
     */
    @Override
    public void removeFriend(final String listKey, final String raveId, final RaveCompletionListener listener){
        if (!validateNotNullOrEmpty("listKey", listKey, listener)) {
            return;
        }

        if (!validateNotNullOrEmpty("raveId", raveId, listener)) {
            return;
        }

        if (!validateRaveId("raveId", raveId, listener)) {
            return;
        }

        String path = "/me/friends/" + listKey + "/contacts/" + raveId;
        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONDELETERequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject object, RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                    return;
                }
                callSafely(TAG, listener, null);
            }
        });
        getServerGateway().queueRequest(request);
    }

    /**
     * A reference keyed by uuid is format-checked and sent directly. Any other key first resolves
     * the user through RaveUsers.fetchUser and sends with the fetched user's id; a fetch error
     * ends the call there.
     */
    @Override
    public void sendFriendRequest(final String listKey, RaveUserReference friend, final RaveCompletionListener listener) {
        if (!validateNotNullOrEmpty("listKey", listKey, listener)) {
            return;
        }

        if (!validateNotNull("reference", friend, listener)) {
            return;
        }

        if (friend.getKey().equals("uuid")) {
            if (!validateRaveId("raveId", friend.getValue(), listener)) {
                return;
            }
            sendFriendRequest(listKey, friend.getValue(), listener);
        } else {
            RaveUsers.fetchUser(friend, new RaveUsersManager.RaveUserListener() {
                @Override
                public void onComplete(RaveUser user, RaveException exception) {
                    if (exception != null) {
                        callSafely(TAG, listener, exception);
                        return;
                    }

                    // A null user fails this check, so no request is sent.
                    if (validateNotNull("user", user, listener)) {
                        sendFriendRequest(listKey, user.getRaveId(), listener);
                    }
                }
            });
        }
    }

    /**
     * Passing null turns the Facebook delegation off again.
     */
    public void setLiveContactsDecorator(RaveLiveContactsDecorator liveContactDecorator) {
        this.liveContactsDecorator = liveContactDecorator;
    }

    /**
     * Acquires a token for the plugin first. Only if that succeeds is sync marked enabled and a
     * forced sync started, which skips the timing and decorator checks in tryFriendsSync.
     */
    @Override
    public void startFriendSyncFor(final String keyName, final RaveCompletionListener listener) {
        final RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(keyName);
        ((RaveCoreAuthentication)MidaLor.authenticationManager).acquireToken(plugin, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                if (exception == null) {
                    plugin.setFriendsSyncEnabled(true);
                    tryFriendsSync(keyName, true, listener);
                } else {
                    callSafely(TAG, listener, exception);
                }
            }
        });
    }

    /**
     * Only clears the plugin's flag; cached friend rows are left as they are.
     */
    @Override
    public void stopFriendSyncFor(String keyName) {
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(keyName);
        plugin.setFriendsSyncEnabled(false);
    }

    /**
     * Decides whether the plugin pushes its contact lists now. A missing plugin reports an error.
     * When sync is enabled, a forced call syncs at once; otherwise Facebook with a decorator asks
     * the decorator, and every other case uses the elapsed-time check. When sync is disabled or
     * not due, the listener gets null.
     */
    @Override
    public void tryFriendsSync(String keyName, boolean forceSync, final RaveCompletionListener listener) {
        final RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(keyName);
        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("No plugin for " + keyName));
            return;
        }

        if (isFriendSyncEnabled(keyName)) {
            if (!forceSync) {
                // The return below ends the method in this branch, so the listener is completed
                // only by the decorator's callback.
                if (keyName.equals("Facebook") && liveContactsDecorator != null) {
                    // delegate to the LiveContactsDecorator
                    liveContactsDecorator.checkNeedsSync(new RaveLiveContactsDecorator.NeedsSyncCallback() {
                        @Override
                        public void needsSync(boolean syncNow) {
                            if (syncNow) {
                                plugin.syncContactLists(listener);
                            } else {
                                callSafely(TAG, listener, null);
                            }
                        }
                    });
                    return;
                } else {
                    // Reassigning forceSync makes the elapsed-time result the decision used just
                    // below.
                    forceSync = checkShouldSyncContactsByDate(plugin);
                }
            }

            if (forceSync) {
                plugin.syncContactLists(listener);
                return;
            }
        }
        // Reached when sync is disabled or not due; the listener is still completed, so chained
        // callers such as tryFriendsSyncAll keep going.
        callSafely(TAG, listener, null);
    }

    /**
     * Walks the connect plugins one at a time, each starting after the previous one finishes. The
     * unchecked cast assumes every registered plugin is a RaveConnectPlugin.
     */
    @Override
    public void tryFriendsSyncAll(final RaveCompletionListener listener) {
        Iterator<RaveConnectPlugin> iterator = (Iterator<RaveConnectPlugin>) MidaLor.authenticationManager.getConnectPlugins().iterator();
        attemptFriendsSyncNextOrDone(iterator, listener);
    }

    /**
     * Syncs every plugin's contacts to the server first, then downloads the list for listKey into
     * the cache; the download is skipped if the sync chain reports an error.
     */
    @Override
    public void updateFriendsList(final String listKey, final RaveCompletionListener listener) {
        if (!validateNotNullOrEmpty("listKey", listKey, listener)) {
            return;
        }

        tryFriendsSyncAll(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                } else {
                    doUpdateFriendsListREST(listKey, listener);
                }
            }
        });
    }

    /**
     * Adapts a token listener to the completion listener that the validation helpers expect,
     * passing a null token with the error.
     */
    protected RaveCompletionListener wrap(final RaveFriendTokenListener listener) {
        return new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                callTokenSafely(TAG, listener, null, error);
            }
        };
    }

    /**
     * Same adaptation for request listeners, passing a null request list.
     */
    protected RaveCompletionListener wrap(final RaveFriendsRequestListener listener) {
        return new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                callSafely(TAG, listener, null, exception);
            }
        };
    }
}
