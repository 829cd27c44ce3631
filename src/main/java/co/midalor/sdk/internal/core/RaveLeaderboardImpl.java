/*
 * Wraps one cached Leaderboard record so that its metadata getters read straight from that record.
 * Every score query is turned into a RaveLeaderboardsRequest carrying this leaderboard's key and
 * is handed to MidaLor.leaderboardsManager. Each get…Scores method calls the matching
 * update…Scores method with a null listener. The manager then starts a server fetch only if the
 * built request itself asks for an update, and in every case returns the scores it loads from its
 * cache. Score submission also goes through the manager, keyed by this leaderboard's key.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveLeaderboard;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.internal.dao.Leaderboard;

import java.util.List;

/**
 * The default RaveLeaderboard object.
 */
public class RaveLeaderboardImpl implements RaveLeaderboard {

	/**
	 * Set once in the constructor and never reassigned. Every metadata getter and every score
	 * request takes its values from this record.
	 */
	private Leaderboard daoLeaderboard;

	/**
	 * Creates a RaveLeaderboardImpl with the given DAO leaderboard.
	 * @param daoLeaderboard The DAO leaderboard object.
	 */
	public RaveLeaderboardImpl(final Leaderboard daoLeaderboard) {
		this.daoLeaderboard = daoLeaderboard;
	}

	@Override
	public String getDesc() {
		return daoLeaderboard.getDescription();
	}

	@Override
	public Integer getFriendsPosition() {
		return daoLeaderboard.getContactsPosition();
	}

	@Override
	public List<RaveScore> getFriendsScores(int page, int qPageSize) {
		// With a null listener, no completion callback is installed. The manager fetches from the
		// server only if requestUpdate() is true, then reads the view from its cache.
		return updateFriendsScores(page, qPageSize, null);
	}

	@Override
	public Integer getGlobalPosition() {
		return daoLeaderboard.getGlobalPosition();
	}

	@Override
	public List<RaveScore> getGlobalScores(int page, int qPageSize) {
		return updateGlobalScores(page, qPageSize, null);
	}

	@Override
	public Integer getHighScore() {
		return daoLeaderboard.getHighScore();
	}

	@Override
	public String getKey() {
		return daoLeaderboard.getKey();
	}

	@Override
	public Integer getLatestVersion() {
		return daoLeaderboard.getLatestVersion();
	}

	@Override
	public List<RaveScore> getMyFriendsScores(int qPageSize) {
		return updateMyFriendsScores(qPageSize, null);
	}

	@Override
	public List<RaveScore> getMyFriendsScoresAdjacent(int qPageSize) {
		return updateMyFriendsScoresAdjacent(qPageSize, null);
	}

	@Override
	public List<RaveScore> getMyGlobalScores(int qPageSize) {
		return updateMyGlobalScores(qPageSize, null);
	}

	@Override
	public List<RaveScore> getMyGlobalScoresAdjacent(int qPageSize) {
		return updateMyGlobalScoresAdjacent(qPageSize, null);
	}

	@Override
	public String getName() {
		return daoLeaderboard.getName();
	}

	@Override
	public String getResetCron() {
		// Answers with a constant instead of reading the backing record.
		return "";
	}
	
	@Override
	public List<RaveScore> getScores(RaveLeaderboardsRequest request) {
		// Hands the caller's request to the manager unchanged, so its key need not match this
		// leaderboard's key.
		return MidaLor.leaderboardsManager.getLeaderboardScores(request);
	}

	@Override
	public Integer getSorter() {
		return daoLeaderboard.getSorter();
	}

	@Override
	public Integer getVersion() {
		return daoLeaderboard.getVersion();
	}

	@Override
	public boolean isAscending() {
		return daoLeaderboard.getIsAsc();
	}

	@Override
	public void submitScore(int score, RaveCompletionListener listener) {
		// The score goes to the manager under this leaderboard's key. The manager handles login
		// checks, local caching and the server post.
		MidaLor.leaderboardsManager.submitScore(getKey(), score, listener);
	}
	
	@Override
	public List<RaveScore> updateFriendsScores(int page, int qPageSize, RaveCompletionListener listener) {
		// contacts(true) limits the view to the user's friends, and page with pageSize picks the
		// slice. Without contacts(true), the same build gives the global view in
		// updateGlobalScores.
		RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key(getKey()).page(page).pageSize(qPageSize).contacts(true).listener(listener).build();
		return MidaLor.leaderboardsManager.getLeaderboardScores(request);
	}

	@Override
	public List<RaveScore> updateGlobalScores(int page, int qPageSize, RaveCompletionListener listener) {
		RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key(getKey()).page(page).pageSize(qPageSize).listener(listener).build();
		return MidaLor.leaderboardsManager.getLeaderboardScores(request);
	}

	@Override
	public List<RaveScore> updateMyFriendsScores(int qPageSize, RaveCompletionListener listener) {
		// Unlike updateFriendsScores, no page is set. mine(true) is added instead, so the builder
		// decides which page holds the user.
		RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key(getKey()).pageSize(qPageSize).mine(true).contacts(true).listener(listener).build();
		return MidaLor.leaderboardsManager.getLeaderboardScores(request);
	}

	@Override
	public List<RaveScore> updateMyFriendsScoresAdjacent(int qPageSize, RaveCompletionListener listener) {
		// Uses adjacent(qPageSize) in place of pageSize, asking for entries around the user rather
		// than a sized page.
		RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key(getKey()).adjacent(qPageSize).mine(true).contacts(true).listener(listener).build();
		return MidaLor.leaderboardsManager.getLeaderboardScores(request);
	}

	@Override
	public List<RaveScore> updateMyGlobalScores(int qPageSize, RaveCompletionListener listener) {
		// The global counterpart of updateMyFriendsScores: the same request without
		// contacts(true).
		RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key(getKey()).pageSize(qPageSize).mine(true).listener(listener).build();
		return MidaLor.leaderboardsManager.getLeaderboardScores(request);
	}

	@Override
	public List<RaveScore> updateMyGlobalScoresAdjacent(int qPageSize, RaveCompletionListener listener) {
		// The global counterpart of updateMyFriendsScoresAdjacent: adjacent entries around the
		// user, not limited to contacts.
		RaveLeaderboardsRequest request = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key(getKey()).adjacent(qPageSize).mine(true).listener(listener).build();
		return MidaLor.leaderboardsManager.getLeaderboardScores(request);
	}

}
