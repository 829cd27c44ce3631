package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.Date;

/**
 * Internal part of the leaderboards manager, reached by casting MidaLor.leaderboardsManager.
 */
public interface RaveCoreLeaderboards {

    /**
     * Sends a score to the server as achieved at the given time, without touching the local
     * cache.
     */
    void submitScoreDirect(String key, int score, Date when, RaveCompletionListener listener);
}
