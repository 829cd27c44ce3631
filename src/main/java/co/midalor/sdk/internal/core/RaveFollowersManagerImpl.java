/*
 * Manages the current user's follower and following lists. Follow, unfollow and phonebook-email
 * sync requests go to the server, and a list's contacts are downloaded into the local Follower
 * table so queries can run without the network. Each public call validates its arguments first and
 * reports any failure to the RaveCompletionListener through callSafely. Each network call builds a
 * JSON request on the server gateway and queues it; the response handler then decides the
 * listener's result. The update methods first run a friends sync, and only if it succeeds do they
 * fetch the list and replace its stored rows; list queries read only those stored rows.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveFollower;
import co.midalor.sdk.core.RaveFollowersManager;
import co.midalor.sdk.core.RaveRelationship;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.dao.Follower;
import co.midalor.sdk.internal.dao.FollowerDao;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers such as validation, callSafely, the server gateway and the DAO session are
 * inherited from RaveCoreRelationshipManager. This class adds the follower-specific requests and
 * the local cache.
 */
public class RaveFollowersManagerImpl extends RaveCoreRelationshipManager implements RaveFollowersManager,
        RaveCoreFollowers {

    /**
     * Stored in each Follower row's type column next to the list key, and used by updateList to
     * choose the server endpoint. Queries filter on the same value, so rows written under one type
     * are never returned for the other.
     */
    private static final String TYPE_FOLLOWING = "following";
    private static final String TYPE_FOLLOWER = "follower";

    private static final String TAG = "RaveFollowersManager";

    public RaveFollowersManagerImpl(Context context) {
        super(context);
    }

    /**
     * Every failure is reported through the listener and the method returns early, so the listener
     * is called exactly once per validated path.
     */
    @Override
    public void followUser(String listKey, RaveUserReference reference, final RaveCompletionListener listener) {

        if (!validateNotNullOrEmpty("listKey", listKey, listener)) {
            return;
        }

        if (!validateNotNull("reference", reference, listener)) {
            return;
        }

        // A "uuid" reference already carries the raveId, so the request can be posted directly
        // once the id is validated. Any other key needs a user fetch first to resolve the uuid,
        // which makes the call asynchronous one step earlier.
        if (reference.getKey().equals("uuid")) {
            if (!validateRaveId("raveId", reference.getValue(), listener)) {
                return;
            }
            followUser(listKey, reference.getValue(), listener);
        } else {
            // Fetch the referenced user to get its uuid

            RaveUsers.fetchUser(reference, new RaveUsersManager.RaveUserListener() {
                @Override
                public void onComplete(RaveUser user, RaveException e) {
                    if (e != null) {
                        // A fetch error is passed on unchanged. A successful fetch that yields a
                        // null user is reported by validateNotNull instead of reaching
                        // user.getRaveId().
                        callSafely(TAG, listener, e);
                    } else if (validateNotNull("user", user, listener)) {
                        followUser(listKey, user.getRaveId(), listener);
                    }
                }
            });
        }
    }

    /**
     * Posts {"followed_uuids": [raveId]} to /me/following/<listKey>. A server success still counts
     * as a failure if the reply's first warning names this raveId. Callers must have validated
     * listKey and raveId already.
     */
    private void followUser(String listKey, final String raveId, final RaveCompletionListener listener) {

        String requestString = "/me/following/" + listKey;
        JSONObject postData = new JSONObject();
        try {
            JSONArray followedUuids = new JSONArray(Arrays.asList(raveId));
            postData.put("followed_uuids", followedUuids);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
            return;
        }

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest(requestString, postData,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject jsonObject, RaveException error) {
                        if (error != null) {
                            callSafely(TAG, listener, error);
                            return;
                        }

                        // iterate the warnings. If we find a warning for this follower it is reported as an error.
                        // Otherwise, it was successful.

                        try {
                            // Warnings come as an object keyed by a numeric code string, and each
                            // value carries a message and an array of contact ids. Only the first
                            // key returned by keys() is examined, so any later warnings are
                            // ignored.
                            JSONObject warnings = jsonObject.optJSONObject("warnings");
                            if (warnings != null && warnings.length() > 0) {
                                // only the first warning is checked
                                String key = warnings.keys().next();
                                // The warning key becomes the code of the RaveException given to
                                // the listener. For example, a key "404" with message "m" yields
                                // RaveException(404, ["m"]).
                                int code = Integer.valueOf(key);
                                JSONObject warning = warnings.getJSONObject(key);
                                String message = warning.getString("message");

                                JSONArray contactRaveIds = warning.getJSONArray("");
                                String contactRaveId = contactRaveIds.getString(0);
                                // Only the first contact id in the warning is compared. A warning
                                // about a different user still lets the call finish as a success.
                                if (contactRaveId.equals(raveId)) {
                                    callSafely(TAG, listener, new RaveException(code, new String[]{message}));
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            callSafely(TAG, listener, new RaveException(e));
                            return;
                        }

                        callSafely(TAG, listener, null);
                    }
                });

        getServerGateway().queueRequest(request);
    }

    /**
     * Builds the endpoint from the type and the list key. For example, type "follower" with key
     * "fans" gives "followers/fans/contacts". Any type other than TYPE_FOLLOWER, not just
     * TYPE_FOLLOWING, selects the "following" path.
     */
    private void updateList(final String type, final String listKey, final RaveCompletionListener listener) {
        String serverEndpoint = "";

        if (TYPE_FOLLOWER.equals(type)) {
            serverEndpoint += "followers";
        } else {
            serverEndpoint += "following";
        }

        serverEndpoint += "/" + listKey + "/contacts";

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(
                serverEndpoint, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject jsonObject, RaveException error) {
                        if (error != null) {
                            callSafely(TAG, listener, error);
                            return;
                        }

                        // The reply must contain a "users" array, or a JSONException is reported
                        // to the listener. The stored rows for this list key and type are deleted
                        // before the new ones are inserted, so after success the table mirrors the
                        // server list exactly.
                        try {
                            JSONArray users = jsonObject.getJSONArray("users");
                            FollowerDao followerDao = getDaoSession().getFollowerDao();

                            // delete all of the existing followers/following for this list
                            followerDao.queryBuilder()
                                    .where(FollowerDao.Properties.ListKey.eq(listKey),
                                            FollowerDao.Properties.Type.eq(type)).buildDelete()
                                    .executeDeleteWithoutDetachingEntities();

                            // Each user becomes one row. Optional fields use optString, so a
                            // missing field stores the library default instead of failing. "uuid"
                            // is read with getString, so a user without one raises a JSONException
                            // and ends the loop with an error.
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject user = users.getJSONObject(i);

                                Follower dbFollower = new Follower();
                                dbFollower.setListKey(listKey);
                                dbFollower.setType(type);
                                dbFollower.setUsername(user.optString("username"));
                                dbFollower.setDisplayName(user.optString("display_name"));
                                dbFollower.setRealname(user.optString("name"));
                                dbFollower.setPImageUrl(user.optString("profile_image_url"));
                                // The sources array is flattened to a single string column by the
                                // friends manager helper. get() converts it back with
                                // parseSourcesFromString when it builds results.
                                dbFollower.setSources(RaveFriendsManagerImpl.sourcesToString(user.optJSONArray("sources")));
                                dbFollower.setRaveId(user.getString("uuid"));
                                followerDao.insert(dbFollower);
                            }
                        } catch (JSONException e) {
                            callSafely(TAG, listener, new RaveException(e));
                            return;
                        }

                        callSafely(TAG, listener, null);
                    }
                });

        getServerGateway().queueRequest(request);
    }

    @Override
    public RaveRelationship.ListQueryBuilder<RaveFollower> followersListQuery(String listKey) {
        return createListQuery(listKey, TYPE_FOLLOWER);
    }

    @Override
    public RaveRelationship.ListQueryBuilder<RaveFollower> followingListQuery(String listKey) {
        return createListQuery(listKey, TYPE_FOLLOWING);
    }

    /**
     * Returns a builder whose get() runs a synchronous query against the local table each time it
     * is called. Results therefore reflect the last successful updateList for this key and type,
     * and are empty if none has run.
     */
    public RaveRelationship.ListQueryBuilder<RaveFollower> createListQuery(final String listKey, final String type) {
        return new BaseRelationshipQueryBuilder<RaveFollower>() {

            @Override
            public List<RaveFollower> get() {

                QueryBuilder<Follower> qb = getDaoSession().getFollowerDao().queryBuilder()
                        .where(FollowerDao.Properties.ListKey.eq(listKey),
                                FollowerDao.Properties.Type.eq(type));

                // Only the three WHERE values below choose a column. Any other whereField leaves
                // property null, and the query then returns the whole list.
                Property property = null;
                if (this.whereField == RaveRelationship.WHERE.DISPLAY_NAME) {
                    property = FollowerDao.Properties.DisplayName;
                } else if (this.whereField == RaveRelationship.WHERE.REAL_NAME) {
                    property = FollowerDao.Properties.Realname;
                } else if (this.whereField == RaveRelationship.WHERE.USERNAME) {
                    property = FollowerDao.Properties.Username;
                }

                if (property != null) {
                    // With isWhereLike the pattern is used as an SQL LIKE pattern, so the caller
                    // supplies any wildcards. Otherwise the column must equal the pattern exactly.
                    if (this.isWhereLike) {
                        qb = qb.where(property.like(this.wherePattern));
                    } else {
                        qb = qb.where(property.eq(this.wherePattern));
                    }
                }

                // Offset and limit are applied only when set. With neither, every matching row is
                // returned.
                if (offset != null) {
                    qb = qb.offset(offset);
                }

                if (limit != null) {
                    qb = qb.limit(limit);
                }

                // Each ORDER_BY value maps to ascending or descending on one column. An unmatched
                // or null orderBy adds no ordering clause.
                if (orderBy != null) {
                    if (orderBy == RaveRelationship.ORDER_BY.DISPLAY_NAME) {
                        qb = qb.orderAsc(FollowerDao.Properties.DisplayName);
                    } else if (orderBy == RaveRelationship.ORDER_BY.DISPLAY_NAME_DESC) {
                        qb = qb.orderDesc(FollowerDao.Properties.DisplayName);
                    } else if (orderBy == RaveRelationship.ORDER_BY.USERNAME) {
                        qb = qb.orderAsc(FollowerDao.Properties.Username);
                    } else if (orderBy == RaveRelationship.ORDER_BY.USERNAME_DESC) {
                        qb = qb.orderDesc(FollowerDao.Properties.Username);
                    } else if (orderBy == RaveRelationship.ORDER_BY.REAL_NAME) {
                        qb = qb.orderAsc(FollowerDao.Properties.Realname);
                    } else if (orderBy == RaveRelationship.ORDER_BY.REAL_NAME_DESC) {
                        qb = qb.orderDesc(FollowerDao.Properties.Realname);
                    }
                }

                // Execute query
                List<Follower> dbFollowers = qb.build().list();
                List<RaveFollower> followers = new ArrayList<RaveFollower>();

                // Each database row is copied into a new RaveFollowerImpl, so callers receive
                // objects detached from the DAO entities.
                for (Follower dbFollower : dbFollowers) {
                    RaveFollowerImpl raveFollower = new RaveFollowerImpl();
                    raveFollower.setSources(RaveFollowersManagerImpl.parseSourcesFromString(dbFollower.getSources()));
                    raveFollower.setRaveId(dbFollower.getRaveId());
                    raveFollower.setDisplayName(dbFollower.getDisplayName());
                    raveFollower.setUsername(dbFollower.getUsername());
                    raveFollower.setRealName(dbFollower.getRealname());
                    raveFollower.setPictureURL(dbFollower.getPImageUrl());
                    followers.add(raveFollower);
                }

                return followers;
            }
        };
    }

    /**
     * Sends validated email addresses to the server's phonebook sync for the named lists. Warnings
     * in the reply are only logged, so the listener gets success unless the request or the parsing
     * fails.
     */
    @Override
    public void postPhonebookContactsByEmail(List<String> emails, List<String> lists, final RaveCompletionListener listener) {

        if (!validateNotNull("lists", lists, listener)) {
            return;
        }

        // Reject the friends lists

        for (String type : lists) {
            // Friends lists are refused before anything is sent. For example, lists
            // ["app._friends"] produce RaveException 1011 with the message "app._friends:
            // followers type list required".
            if (type.equals("app._friends") || type.equals("global._friends")) {
                // only followers type lists allowed
                callSafely(TAG, listener, new RaveException(1011,
                        new String[]{type + ": followers type list required"}));
                return;
            }
        }

        String raveServerRequest = "/me/contact_lists/sync/external/phonebook";
        JSONObject postData = new JSONObject();

        JSONArray jsonArrayLists = new JSONArray(lists);

        // Validate email addresses
        Pattern emailPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
        List<String> validEmails = new ArrayList<String>();
        // An address that fails the pattern is logged at debug level and left out of the request;
        // it does not cause an error.
        for (String email : emails) {
            if (emailPattern.matcher(email).matches()) {
                validEmails.add(email);
            } else {
                RaveLog.d(TAG, "Invalid email address - not importing: " + email);
            }
        }

        JSONArray jsonArrayEmails = new JSONArray(validEmails);

        try {
            postData.put("list_names", jsonArrayLists);
            postData.put("emails", jsonArrayEmails);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
        }

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest(raveServerRequest, postData,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject jsonObject, RaveException error) {
                        if (error != null) {
                            callSafely(TAG, listener, error);
                            return;
                        }

                        try {
                            // Here each warning key maps to an array of entries, not a single
                            // object as in followUser. Every entry is logged with its message and
                            // list_name, and the parsed code is not passed to the listener.
                            JSONObject warnings = jsonObject.optJSONObject("warnings");

                            // if there are warnings then we will notify the log system
                            if (warnings != null && warnings.length() > 0) {
                                Iterator<String> keys = warnings.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    int errorCode = Integer.valueOf(key);
                                    JSONArray errorList = warnings.getJSONArray(key);

                                    for (int i = 0; i < errorList.length(); i++) {
                                        JSONObject warning = errorList.getJSONObject(i);
                                        RaveLog.e(TAG, "Phonebook Sync Error - "
                                                + warning.getString("message")
                                                + ", list_key: " + warning.optString("list_name"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            callSafely(TAG, listener, new RaveException(e));
                            return;
                        }

                        callSafely(TAG, listener, null);
                    }
                });

        getServerGateway().queueRequest(request);
    }

    /**
     * Sends DELETE /me/following/<listKey>/contacts/<raveId>. Unlike followUser, it takes only a
     * raw raveId, which must pass validateRaveId. The response body is ignored, and any absence of
     * error counts as success.
     */
    @Override
    public void unfollowUser(String listKey, String raveId, final RaveCompletionListener listener) {

        if (!validateNotNullOrEmpty("listKey", listKey, listener)) {
            return;
        }

        if (!validateNotNullOrEmpty("raveId", raveId, listener)) {
            return;
        }

        if (!validateRaveId("raveId", raveId, listener)) {
            return;
        }

        String serverRequest = "/me/following/" + listKey + "/contacts/" + raveId;

        RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONDELETERequest(serverRequest, null,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject jsonObject, RaveException error) {
                        if (error != null) {
                            callSafely(TAG, listener, error);
                            return;
                        }

                        callSafely(TAG, listener, null);
                    }
                });

        getServerGateway().queueRequest(request);
    }

    @Override
    public void updateFollowersList(final String listKey, final RaveCompletionListener listener) {
        if (!validateNotNullOrEmpty("listKey", listKey, listener)) {
            return;
        }

        ((RaveCoreFriends) MidaLor.friendsManager).tryFriendsSyncAll(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                if (error != null) {
                    callSafely(TAG, listener, error);
                    return;
                }

                updateList(TYPE_FOLLOWER, listKey, listener);
            }
        });
    }

    @Override
    public void updateFollowingList(final String listKey, final RaveCompletionListener listener) {
        if (!validateNotNullOrEmpty("listKey", listKey, listener)) {
            return;
        }

        ((RaveCoreFriends) MidaLor.friendsManager).tryFriendsSyncAll(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException error) {
                if (error != null) {
                    callSafely(TAG, listener, error);
                    return;
                }

                updateList(TYPE_FOLLOWING, listKey, listener);
            }
        });
    }
}
