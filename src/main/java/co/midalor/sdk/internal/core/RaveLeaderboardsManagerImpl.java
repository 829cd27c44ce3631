/*
 * Serves leaderboard metadata from the me-manager cache and starts refreshes through the
 * me-manager. Before each refresh it installs a completion callback on the shared me-manager, so
 * that call order matters. Score reads may trigger a fetch, then load a LeaderboardView from the
 * cache. They convert its scores to RaveScoreImpl and splice in the user's locally cached high
 * score, shifting the positions of other entries by overriding them. Score submission saves to the
 * local leaderboard first. Guests stop there; other users' scores are posted at once, or queued as
 * a persistent job when offline, and then forwarded to each configured mirror plugin.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveLeaderboard;
import co.midalor.sdk.core.RaveLeaderboardsManager;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardView;
import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.net.RavePersistentPostRequestJob;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The default RaveLeaderboardsManager object.
 */
public class RaveLeaderboardsManagerImpl extends RaveCoreSupport implements RaveLeaderboardsManager, RaveCoreLeaderboards {

	/**
	 * Label passed to logging and to createCompletionCallback/callSafely for every operation here.
	 */
	private static final String TAG = "RaveLeaderboardsManager";

	/**
	 * %s is replaced with the leaderboard key in submitScoreDirect.
	 */
	private static final String PATH_ME_APPLICATION_LEADERBOARDS_SCORES = "/me/application/leaderboards/%s/scores";

	/**
	 * Stands in for the user id while logged in as a guest. It is used both to find the guest's
	 * entry in a list and as the id of the guest's injected score.
	 */
	private static final String GUEST_ID = "00000000000000000000000000000000";
	
	public RaveLeaderboardsManagerImpl(final Context context) {
		super(context);
	}

	//LEADERBOARDS

	@Override
	public List<RaveLeaderboard> getLeaderboards() {
		assertInitialized();
		RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
		ArrayList<RaveLeaderboard> out = new ArrayList<RaveLeaderboard>();
		// Builds a new wrapper list on each call. Changes to the returned list do not touch the
		// cache.
		for(Leaderboard lb: cache.loadLeaderboards()) {
			out.add(new RaveLeaderboardImpl(lb));
		}
		return out;
	}

	@Override
	public RaveLeaderboard getLeaderboard(String key) {
		assertInitialized();
		Leaderboard lb = MidaLor.getManager().getMeManager().getCache().loadLeaderboardByKey(key);
		// Returns null when the cache has no leaderboard with this key; nothing is fetched.
		return lb == null ? null : new RaveLeaderboardImpl(lb);
	}

	@Override
	public void updateLeaderboards(RaveCompletionListener listener) {
		assertInitialized();
		// The callback goes on the shared me-manager before the fetch starts, so the fetch's
		// completion reaches this listener.
		MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getLeaderboards();
	}

	@Override
	public void updateLeaderboard(String key, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getLeaderboard(key);
	}

	//SCORES

	@Override
	public Integer getHighScore(String leaderboardKey) {
		assertInitialized();
		// Reads from the cache only, so the result is null until the leaderboard has been cached.
		RaveLeaderboard lb = getLeaderboard(leaderboardKey);
		return lb == null ? null : lb.getHighScore();
	}

	@Override
	public Integer getFriendsPosition(String leaderboardKey) {
		assertInitialized();
		RaveLeaderboard lb = getLeaderboard(leaderboardKey);
		return lb == null ? null : lb.getFriendsPosition();
	}

	@Override
	public Integer getGlobalPosition(String leaderboardKey) {
		assertInitialized();
		RaveLeaderboard lb = getLeaderboard(leaderboardKey);
		return lb == null ? null : lb.getGlobalPosition();
	}

	@Override
	public List<RaveScore> getLeaderboardScores(RaveLeaderboardsRequest request) {
		assertInitialized();
		// Only a request with a listener installs a callback. Without one, the fetch on the next
		// step runs only if requestUpdate() is true. Either way the cached view is loaded right
		// after and returned.
		if (request.getListener() != null) {
			MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, request.getListener()));
		}
		if (request.getListener() != null || request.requestUpdate()) {
			MidaLor.getManager().getMeManager().getLeaderboardScores(request);
		}
		LeaderboardView loadLeaderboardView = MidaLor.getManager().getMeManager().getCache().loadLeaderboardView(request);
		return postProcess(request.getKey(), request.getVersion(), loadLeaderboardView);
    }

	/**
	 * Add a Rave score to the specified leaderboard for the current user.
	 * 
	 * @param leaderboardKey The leaderboard key.
	 * @param score The score to submit.
	 * @param listener The score will be reported to the listener when completed.
	 */
	@Override
	public void submitScore(String leaderboardKey, int score, final RaveCompletionListener listener) {
		assertInitialized();
		
		// When not logged in, the listener receives an error and the score is neither cached nor
		// sent.
		if (!MidaLor.isLoggedIn()) {
			callSafely(TAG, listener, new RaveException("Not logged in"));
			return;
		}
		
		Date when = new Date();
		// Caches the score locally before any network work. The injection in getLeaderboardScores
		// relies on this cached high score, which is how guests see their own scores.
		MidaLor.getManager().getMeManager().getCache().saveScoreToLocalLB(leaderboardKey, score, when);

		if (MidaLor.isLoggedInAsGuest()) {
			// Guests finish successfully after the local save; nothing is posted to the server.
			callSafely(TAG, listener, null);
		} else {
			// report score directly to server
			submitScoreDirect(leaderboardKey, score, when, listener);
		}
	}

	@Override
	public void submitScoreDirect(String key, int score, Date when, final RaveCompletionListener listener) {
		JSONObject json;
		try {
			json = new JSONObject()
					.put("leaderboard", new JSONObject()
							.put("score", score)
							.put("timestamp", toServerDate(when)));

		} catch (JSONException e) {
			callSafely(TAG, listener, new RaveException(e));
			return;
		}

		String path = String.format(PATH_ME_APPLICATION_LEADERBOARDS_SCORES, key);
		// When offline, the listener is told success at once and the post is left to a persistent
		// background job. When online, the listener waits for the server's response.
		if (MidaLor.isOfflineMode()) {
			// report empty error here, as if score was reported
			// persistence will try posting again
			callSafely(TAG, listener, null);

			getServerGateway().getRequestJobManager().addJobInBackground(new RavePersistentPostRequestJob(path, json));

		} else {
			JsonObjectRequest request = getServerGateway().createJSONPOSTRequest(path, json, new RaveServerGateway.RaveServerJSONResponseHandler() {
				@Override
				public void onResponse(JSONObject response, RaveException error) {
					callSafely(TAG, listener, error);
				}
			});
			// The online post also uses the persistent retry policy, so failed sends are retried
			// before an error reaches the listener.
			request.setRetryPolicy(RaveServerGateway.getPersistentRetryPolicy());

			MidaLor.getManager().getServerGateway().queueRequest(request);
		}

		// Runs on both the online and offline paths. Each named plugin receives the score with a
		// null listener, and names that resolve to no plugin are only logged.
		List<String> mirrorPluginNames = RaveSettings.getAsList(RaveSettings.DataMirror.Achievements);
		if (mirrorPluginNames != null) {
			for (String pluginName : mirrorPluginNames) {
				final RaveConnectPlugin plugin = (RaveConnectPlugin)
						MidaLor.authenticationManager.getConnectPlugin(pluginName);

				if (plugin == null) {
					RaveLog.e(TAG, "Listed mirror plugin for leaderboards is not found [" + pluginName + "]");
				} else {
					plugin.mirrorSubmitScore(key, score, null);
				}
			}
		}
	}

	/**
	 * When there is no cached view, an empty list still goes through injection, so the user's
	 * local high score can appear alone at position 1.
	 */
	private List<RaveScore> postProcess(String leaderboardKey, int version, LeaderboardView loadLeaderboardView) {
		List<RaveScore> out;
		if (loadLeaderboardView != null) {
			out = convert(loadLeaderboardView.getScoreList());
		} else {
			out = new ArrayList<RaveScore>();
		}
		injectLocalGlobalScore(leaderboardKey, version, loadLeaderboardView, out);
		return out;
	}

	// assumes list is ordered for the specific leaderboard using a correct comparator
	private void injectLocalGlobalScore(String leaderboardKey, int version, LeaderboardView loadLeaderboardView, List<RaveScore> out) {
		Leaderboard leaderboard = MidaLor.getManager().getMeManager().getCache()
				.loadLeaderboardByKeyAndVersion(leaderboardKey, version);

		if (leaderboard == null) {
			return;
		}

		String raveID = getCachedRaveID();
		if (MidaLor.isLoggedInAsGuest()) {
			raveID = GUEST_ID;
		}

		Integer localBestScore = leaderboard.getHighScore();
		if (localBestScore == null) {
			return;
		}

		boolean isAscending = leaderboard.getIsAsc();

		int bestScoreInList;
		if (isAscending) {
			// ascending order: starts from large numbers
			bestScoreInList = Integer.MAX_VALUE;
		} else {
			// descending order: starts from zero
			bestScoreInList = 0;
		}

		Integer serverBestScore = null;
		int bestScoreIndex = -1;

		// Tracks the best score in the list and the user's own entry. If several entries match the
		// id, the last one wins. With a null cached id, equals never matches.
		for (int index = 0; index < out.size(); index++) {
			RaveScore rs = out.get(index);

			if (scoreIsBetter(isAscending, rs.getScore(), bestScoreInList)) {
				bestScoreInList = rs.getScore();
			}
			if (rs.getUserRaveId().equals(raveID)) {
				serverBestScore = rs.getScore();
				bestScoreIndex = index;
			}
		}

		boolean isUsingLocalData = false;
		boolean removedServerScore = false;

		// Example, descending: the server entry is 80 and the local score is 95. The server entry
		// is removed, and every later entry moves up one position.
		if (serverBestScore != null) {
			if (scoreIsBetter(isAscending, localBestScore, serverBestScore)) {
				removeScore(bestScoreIndex, out);
				isUsingLocalData = true;
				removedServerScore = true;
			}
		}

		if (MidaLor.isLoggedInAsGuest()) {
			isUsingLocalData = true;
		}

		if (isUsingLocalData) {
			// On page 1, when the local score beats or ties the best in the list, it goes first
			// with rank 1. The last entry is dropped to keep the page size. Example: page size 10,
			// 10 entries, so inserting makes 11 and dropping the last gives 10 again.
			if (loadLeaderboardView != null &&
					loadLeaderboardView.getQPage() != null && loadLeaderboardView.getQPage() == 1 &&
					scoreIsBetter(isAscending, localBestScore, bestScoreInList)) {

				boolean removeLastEntry = loadLeaderboardView.getQPageSize() >= 0 &&
						out.size() >= loadLeaderboardView.getQPageSize() &&
						!removedServerScore; // no need to cut out last one if the user's own entry was removed

				// user at the top of the list, inject at the beggining
				injectScore(localBestScore, 1, out, 0, removeLastEntry);
				return;
			}

			// Finds the first entry the local score beats where the previous entry is not beaten.
			// injectIndex and injectPosition track the slot after the last entry that was not
			// beaten.
			boolean isLoaded = false;
			int index = 0;
			int injectIndex = 0;
			int injectPosition = 0;
			int itemPosition = 0;
			// The starting value is never compared, because the index > 0 check skips the first
			// entry.
			int userScore = Integer.MIN_VALUE;

			// find injection place in the list
			for (RaveScore item : out) {
				itemPosition = item.getPosition();

				// check injection conditions
				// if this score "is better" than previous one
				// but the previous one "is better than" this local one

				// For descending order: score > userScore >= prescore 
				// For ascending order: score < userScore <= prescore
				if (index > 0 && !scoreIsBetter(isAscending, localBestScore, userScore) && 
						 scoreIsBetter(isAscending, localBestScore, item.getScore())) {
					// place local score in front of the first entry it beats
					isLoaded = true;
					break;
				}

				userScore = item.getScore();
				index++;
				injectIndex = index;
				injectPosition = itemPosition;
			}

			if (isLoaded) {
				boolean removeLastEntry = loadLeaderboardView != null &&
						loadLeaderboardView.getQPageSize() >= 0 &&
						out.size() >= loadLeaderboardView.getQPageSize();

				injectScore(localBestScore, itemPosition, out, injectIndex, removeLastEntry);

			} else if (scoreIsBetter(isAscending, localBestScore, bestScoreInList)) {
				// user score is better than anyone else on the list
				// i.e. local rank 1
				injectScore(localBestScore, 1, out, 0, false);

			} else {
				// local score is not good, append it after the last entry
				injectScore(localBestScore, injectPosition + 1, out, injectIndex, false);
			}
		}
	}

	/**
	 * Ascending is true when local <= server; descending is true when local >= server. Ties always
	 * count as better.
	 */
	private boolean scoreIsBetter(boolean isAscending, int localBestScore, int serverBestScore) {
		if (isAscending) {
			return !(serverBestScore < localBestScore);
		} else {
			return !(localBestScore < serverBestScore);
		}
	}

	/**
	 * Shifts each entry from the insert point onward down one position by override, then inserts
	 * the built score. The cast holds because list entries come only from convert and
	 * createFakeScore.
	 */
	private void injectScore(Integer score, Integer position, List<RaveScore> out, int indexToInsert, boolean removeLastEntry) {
		for (int index = indexToInsert; index < out.size(); index++) {
			RaveScore rs = out.get(index);
			int listPosition = rs.getPosition() + 1;
			((RaveScoreImpl) rs).overridePosition(listPosition);
		}
		out.add(indexToInsert, createFakeScore(score, position));
		if (removeLastEntry) {
			out.remove(out.size() - 1);
		}
	}

	/**
	 * The built Score uses -1L for both ids. Guests get the guest id and the name "Guest".
	 * Otherwise the current user's data is used, falling back to the authentication manager's
	 * cached meta user when there is no current user.
	 */
	private RaveScore createFakeScore(int score, int position) {
		if (MidaLor.isLoggedInAsGuest()) {
			// guest user
			Score dao = new Score(
					-1L,
					GUEST_ID /* raveID */,
					"Guest" /* display name */,
					"" /* pic */,
					score /* score */,
					position /* ranking */,
					-1L);

			return new RaveScoreImpl(dao);

		} else {
			// if meManager has cached data, use it
			RaveUser user = MidaLor.getCurrentUser();

			if (user != null) {
				Score dao = new Score(-1L, user.getRaveId(), user.getDisplayName(), user.getPictureURL(), score, position, -1L);
				return new RaveScoreImpl(dao);

			} else {
				// if meManager is empty
				String raveID = getCachedRaveID();
				String displayName = getCachedDisplayName();
				String pic = "";

				Score dao = new Score(-1L, raveID, displayName, pic, score, position, -1L);
				return new RaveScoreImpl(dao);
			}
		}
	}

	/**
	 * The inverse of injectScore: later entries move up one position before the entry is removed.
	 */
	private void removeScore(int index, List<RaveScore> out) {

		for (int i = index + 1; i < out.size(); i++) {
			RaveScore rs = out.get(i);
			int prPosition = rs.getPosition() - 1;
			((RaveScoreImpl) rs).overridePosition(prPosition);
		}
		out.remove(index);
	}

	private List<RaveScore> convert(List<Score> fromServer) {
		// A null server list yields an empty result instead of failing.
		List<RaveScore> scores = new ArrayList<RaveScore>(fromServer == null ? 0 : fromServer.size());
		if (fromServer != null) {
			for (Score s : fromServer) {
				scores.add(new RaveScoreImpl(s));
			}
		}
		return scores;
	}

	private String getCachedRaveID() {
		// Null when the authentication manager has no meta user.
		RaveMetaUser metaUser = ((RaveCoreAuthentication)MidaLor.authenticationManager).getMetaUser();
		return metaUser == null ? null : metaUser.getRaveId();
	}

	private String getCachedDisplayName() {
		RaveMetaUser metaUser = ((RaveCoreAuthentication)MidaLor.authenticationManager).getMetaUser();
		return metaUser == null ? null : metaUser.getDisplayName();
	}

}
