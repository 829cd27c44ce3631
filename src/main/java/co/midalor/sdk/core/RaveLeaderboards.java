/*
 * Exposes leaderboard operations as static calls. Positions, high scores, leaderboard lookups,
 * score submission and refreshes pass straight through. The deprecated score-list helpers instead
 * turn their positional arguments into a RaveLeaderboardsRequest through its builder and hand it
 * to getLeaderboardScores. Each deprecated get* helper calls its update* twin with a null
 * listener, so the two build identical requests apart from the listener. Request validation lives
 * in the RaveLeaderboardsRequest constructor, so an empty key throws IllegalArgumentException
 * before the manager is reached.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

import java.util.List;

/**
 * Static facade: every call forwards to MidaLor.leaderboardsManager, read at call time, so that
 * field must be set before any method here runs.
 */
public class RaveLeaderboards {
  public static Integer getFriendsPosition(String key) {
    return MidaLor.leaderboardsManager.getFriendsPosition(key);
  }

  @Deprecated
  public static List<RaveScore> getFriendsScores(String key, int offset, int size) {
    return updateFriendsScores(key, offset, size, null);
  }

  public static Integer getGlobalPosition(String key) {
    return MidaLor.leaderboardsManager.getGlobalPosition(key);
  }

  @Deprecated
  public static List<RaveScore> getGlobalScores(String key, int offset, int size) {
    return updateGlobalScores(key, offset, size, null);
  }

  public static Integer getHighScore(String key) {
    return MidaLor.leaderboardsManager.getHighScore(key);
  }

  public static RaveLeaderboard getLeaderboard(String key) {
    return MidaLor.leaderboardsManager.getLeaderboard(key);
  }

  /**
   * This is the shared end point, because every deprecated update* helper builds a request and
   * calls this same manager method. A builder request can therefore express any of them: key,
   * pageSize(10), mine(true) matches updateMyGlobalScores(key, 10, null).
   */
  public static List<RaveScore> getLeaderboardScores(RaveLeaderboardsRequest request) {
    return MidaLor.leaderboardsManager.getLeaderboardScores(request);
  }

  public static List<RaveLeaderboard> getLeaderboards() {
    return MidaLor.leaderboardsManager.getLeaderboards();
  }

  @Deprecated
  public static List<RaveScore> getMyFriendsScores(String key, int pageSize) {
    return updateMyFriendsScores(key, pageSize, null);
  }

  @Deprecated
  public static List<RaveScore> getMyFriendsScoresAdjacent(String key, int adjacent) {
    return updateMyFriendsScoresAdjacent(key, adjacent, null);
  }

  @Deprecated
  public static List<RaveScore> getMyGlobalScores(String key, int pageSize) {
    return updateMyGlobalScores(key, pageSize, null);
  }

  @Deprecated
  public static List<RaveScore> getMyGlobalScoresAdjacent(String key, int adjacent) {
    return updateMyGlobalScoresAdjacent(key, adjacent, null);
  }

  /**
   * Passes the listener straight through and builds no RaveLeaderboardsRequest, so this class does
   * not check an empty key here.
   */
  public static void submitScore(String key, int score, RaveCompletionListener listener) {
    MidaLor.leaderboardsManager.submitScore(key, score, listener);
  }

  @Deprecated
  public static List<RaveScore> updateFriendsScores(String key, int offset, int size, RaveCompletionListener listener) {
    // The offset argument goes to the builder as page, not as an item offset, and contacts(true)
    // is the only flag that separates this from updateGlobalScores. Because mine stays false, the
    // request has no uuid and depends on page. With offset -1, page, score and uuid are all unset,
    // so the constructor logs an error but still builds the request.
    RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder()
        .key(key)
        .pageSize(size)
        .page(offset)
        .contacts(true)
        .listener(listener)
        .build();

    return MidaLor.leaderboardsManager.getLeaderboardScores(request);
  }

  @Deprecated
  public static List<RaveScore> updateGlobalScores(String key, int offset, int size, RaveCompletionListener listener) {
    RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder()
        .key(key)
        .pageSize(size)
        .page(offset)
        .listener(listener)
        .build();

    return MidaLor.leaderboardsManager.getLeaderboardScores(request);
  }

  public static void updateLeaderboard(String key, RaveCompletionListener listener) {
    MidaLor.leaderboardsManager.updateLeaderboard(key, listener);
  }

  public static void updateLeaderboards(RaveCompletionListener listener) {
    MidaLor.leaderboardsManager.updateLeaderboards(listener);
  }

  @Deprecated
  public static List<RaveScore> updateMyFriendsScores(String key, int pageSize, RaveCompletionListener listener) {
    // The request's own score stays -1, so for a guest the constructor falls back to the cached
    // high score.
    RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder()
        .key(key)
        .pageSize(pageSize)
        .mine(true)
        .contacts(true)
        .listener(listener)
        .build();

    return MidaLor.leaderboardsManager.getLeaderboardScores(request);
  }

  @Deprecated
  public static List<RaveScore> updateMyFriendsScoresAdjacent(String key, int adjacent, RaveCompletionListener listener) {
    // Sets adjacent instead of pageSize, which stays at -1. The constructor accepts that, but if
    // adjacent is also -1 it only logs the missing-size error and the request still reaches the
    // manager.
    RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder()
        .key(key)
        .adjacent(adjacent)
        .contacts(true)
        .mine(true)
        .listener(listener)
        .build();

    return MidaLor.leaderboardsManager.getLeaderboardScores(request);
  }

  @Deprecated
  public static List<RaveScore> updateMyGlobalScores(String key, int pageSize, RaveCompletionListener listener) {
    // Differs from updateMyFriendsScores only by leaving contacts false, so the same guest
    // fallback to the cached high score applies.
    RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder()
        .key(key)
        .pageSize(pageSize)
        .mine(true)
        .listener(listener)
        .build();

    return MidaLor.leaderboardsManager.getLeaderboardScores(request);
  }

  @Deprecated
  public static List<RaveScore> updateMyGlobalScoresAdjacent(String key, int adjacent, RaveCompletionListener listener) {
    RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder()
        .key(key)
        .adjacent(adjacent)
        .mine(true)
        .listener(listener)
        .build();
        
    return MidaLor.leaderboardsManager.getLeaderboardScores(request);
  }
}
