package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * A leaderboard as cached locally. The score methods return the cached page for the query; the
 * update variants also ask the server for a fresh page and report through the listener.
 */
public interface RaveLeaderboard {

    String getDesc();

    Integer getFriendsPosition();

    List<RaveScore> getFriendsScores(int page, int qPageSize);

    Integer getGlobalPosition();

    List<RaveScore> getGlobalScores(int page, int qPageSize);

    Integer getHighScore();

    String getKey();

    Integer getLatestVersion();

    List<RaveScore> getMyFriendsScores(int qPageSize);

    List<RaveScore> getMyFriendsScoresAdjacent(int qPageSize);

    List<RaveScore> getMyGlobalScores(int qPageSize);

    List<RaveScore> getMyGlobalScoresAdjacent(int qPageSize);

    String getName();

    String getResetCron();

    List<RaveScore> getScores(RaveLeaderboardsRequest request);

    Integer getSorter();

    Integer getVersion();

    boolean isAscending();

    void submitScore(int score, RaveCompletionListener listener);

    List<RaveScore> updateFriendsScores(int page, int qPageSize, RaveCompletionListener listener);

    List<RaveScore> updateGlobalScores(int page, int qPageSize, RaveCompletionListener listener);

    List<RaveScore> updateMyFriendsScores(int qPageSize, RaveCompletionListener listener);

    List<RaveScore> updateMyFriendsScoresAdjacent(int qPageSize, RaveCompletionListener listener);

    List<RaveScore> updateMyGlobalScores(int qPageSize, RaveCompletionListener listener);

    List<RaveScore> updateMyGlobalScoresAdjacent(int qPageSize, RaveCompletionListener listener);
}
