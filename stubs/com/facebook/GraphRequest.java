/*
 * Stand-in for the Facebook SDK's GraphRequest (the Facebook SDK and its Graph service can't be
 * had here). The friends request reaches no server: with a token it answers an empty friends
 * list; without one it answers an error, as the Graph API does.
 */
package com.facebook;

import org.json.JSONArray;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONArrayCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /** Creates a request for the friends of the token's user. */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Runs the request; the callback gets its answer before this returns. */
    public void executeAsync() {
        if (accessToken == null) {
            callback.onCompleted(null, new GraphResponse(new FacebookRequestError(FacebookRequestError.Category.OTHER,
                    "An active access token must be used to query information about the current user.")));
        } else {
            callback.onCompleted(new JSONArray(), new GraphResponse(null));
        }
    }

    /** Receives the answer of a request for a list. */
    public interface GraphJSONArrayCallback {
        /** Called with the list (null on error) and the response. */
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
