/*
 * Stand-in for the Facebook SDK's AccessTokenTracker (the Facebook SDK and its sign-in service
 * can't be had here). As in the SDK, a tracker tracks from its construction; while it tracks,
 * each change of AccessToken's current token is passed to onCurrentAccessTokenChanged at once.
 */
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> trackers = new CopyOnWriteArrayList<AccessTokenTracker>();

    /** Creates a tracker and starts tracking. */
    public AccessTokenTracker() {
        startTracking();
    }

    /** Called with the token before and after each change while tracking. */
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    /** Whether the tracker is tracking the current token. */
    public boolean isTracking() {
        return trackers.contains(this);
    }

    /** Starts tracking the current token. */
    public void startTracking() {
        if (!isTracking()) {
            trackers.add(this);
        }
    }

    static void stopAllTracking() {
        trackers.clear();
    }

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
