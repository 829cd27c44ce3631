/*
 * Stand-in for the Facebook SDK's AccessToken (the Facebook SDK and its sign-in service can't be
 * had here). It keeps the token string, the user id and the granted and declined permissions, and
 * holds the current token; setting a new one tells every tracking AccessTokenTracker.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    /**
     * Creates a token. The application id, expired permissions, source and dates are accepted
     * and not kept: nothing here reads them. Null permission collections count as empty.
     */
    public AccessToken(String accessToken, String applicationId, String userId,
                       Collection<String> permissions, Collection<String> declinedPermissions,
                       Collection<String> expiredPermissions, AccessTokenSource accessTokenSource,
                       Date expirationTime, Date lastRefreshTime, Date dataAccessExpirationTime) {
        this.token = accessToken;
        this.userId = userId;
        this.permissions = toSet(permissions);
        this.declinedPermissions = toSet(declinedPermissions);
    }

    private static Set<String> toSet(Collection<String> values) {
        return values == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<String>(values));
    }

    /** The current token, or null when no one is logged in. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Replaces the current token and tells the tracking trackers when it changed. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.notifyChanged(oldAccessToken, accessToken);
        }
    }

    static void forgetCurrentAccessToken() {
        currentAccessToken = null;
        AccessTokenTracker.stopAllTracking();
    }

    /** The token string. */
    public String getToken() {
        return token;
    }

    /** The Facebook user id the token belongs to. */
    public String getUserId() {
        return userId;
    }

    /** The permissions granted to the token. */
    public Set<String> getPermissions() {
        return permissions;
    }

    /** The permissions the user declined. */
    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
