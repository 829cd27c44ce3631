package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * Leaderboards of the application. The get methods read the local cache; the update methods
 * refresh it from the server.
 */
public interface RaveLeaderboardsManager {

    List<RaveLeaderboard> getLeaderboards();

    RaveLeaderboard getLeaderboard(String key);

    void updateLeaderboards(RaveCompletionListener listener);

    void updateLeaderboard(String key, RaveCompletionListener listener);

    Integer getHighScore(String leaderboardKey);

    Integer getFriendsPosition(String leaderboardKey);

    Integer getGlobalPosition(String leaderboardKey);

    List<RaveScore> getLeaderboardScores(RaveLeaderboardsRequest request);

    /**
     * Stores the score locally and, unless the user is a guest, sends it to the server.
     */
    void submitScore(String leaderboardKey, int score, RaveCompletionListener listener);
}
