/*
 * Tests the leaderboards facade, with two boards and Bob at 50 and Carol at 60 on speed seeded
 * before each test. Boards, score pages and the current user's positions are refreshed from the
 * server and read back from the cache. A guest's score stays local and is merged into pages. A
 * named user's score is sent at once when online and held until a connectivity broadcast shows the
 * network back. board reads the server's copy directly.
 */
package co.midalor.sdk.core;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.SdkTestKit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * RaveLeaderboards jobs: boards and score pages refreshed from the stand-in server, and scores
 * submitted online, offline (kept and sent when the network is back) and as a guest (kept local).
 */
@RunWith(RobolectricTestRunner.class)
public class RaveLeaderboardsJobsTest {

    @Rule
    public final SdkTestKit kit = SdkTestKit.guest();

    @Before
    public void start() throws Exception {
        // The third argument sets ascending order; laps has it, as checked below.
        kit.server.addLeaderboard("speed", "Speed", false);
        kit.server.addLeaderboard("laps", "Laps", true);
        // speed is not ascending, so Carol's 60 ranks above Bob's 50.
        score(kit.otherUser("bob@example.com", "Bob"), 50);
        score(kit.otherUser("carol@example.com", "Carol"), 60);
    }

    @Test
    public void refreshBoardsAndAScorePage() throws Exception {
        ok(RaveLeaderboards::updateLeaderboards);
        List<RaveLeaderboard> boards = RaveLeaderboards.getLeaderboards();
        assertEquals(List.of("speed", "laps"), boards.stream().map(RaveLeaderboard::getKey).toList());
        assertTrue(RaveLeaderboards.getLeaderboard("laps").isAscending());

        // Higher scores rank first on speed: Carol at 60 is first and Bob at 50 second.
        assertEquals(List.of("Carol:1", "Bob:2"), page());
        // One board refreshed: the server's positions and best score for the current user.
        score(kit.asMe(), 55);
        ok(l -> RaveLeaderboards.updateLeaderboard("speed", l));
        assertEquals(Integer.valueOf(55), RaveLeaderboards.getHighScore("speed"));
        // 55 falls between 60 and 50, giving global position 2; no friends are made here, and the
        // friends position is 1.
        assertEquals(Integer.valueOf(2), RaveLeaderboards.getGlobalPosition("speed"));
        assertEquals(Integer.valueOf(1), RaveLeaderboards.getFriendsPosition("speed"));
    }

    @Test
    public void guestScoreStaysLocalAndJoinsThePage() throws Exception {
        ok(RaveLeaderboards::updateLeaderboards);
        ok(l -> RaveLeaderboards.submitScore("speed", 55, l));
        assertEquals(Integer.valueOf(55), RaveLeaderboards.getHighScore("speed"));
        // The guest's score never reached the server, whose highScore for the board is still null.
        assertTrue(board().isNull("highScore"));
        // The local 55 is merged into the fetched page between Carol's 60 and Bob's 50 under the
        // name Guest.
        assertEquals(List.of("Carol:1", "Guest:2", "Bob:3"), page());
        // A guest's own place is looked up by the local best score, the guest having no id on the board.
        ok(l -> RaveLeaderboards.updateMyGlobalScoresAdjacent("speed", 1, l));
        // With one place on each side of the guest at 2, the result is Carol above and Bob below.
        assertEquals(List.of("Carol:1", "Guest:2", "Bob:3"), names(RaveLeaderboards.getMyGlobalScoresAdjacent("speed", 1)));
    }

    @Test
    public void onlineAndOfflineScores() throws Exception {
        RaveUsersManager.RaveUserChanges changes = new RaveUsersManager.RaveUserChanges();
        changes.setDisplayName("Neo");
        ok(l -> RaveUsers.pushUserChanges(changes, l));
        // Setting a display name turns the guest into a named user, so the scores from here on go
        // to the server.
        assertFalse(MidaLor.isLoggedInAsGuest());
        ok(RaveLeaderboards::updateLeaderboards);

        ok(l -> RaveLeaderboards.submitScore("speed", 70, l));
        assertEquals(70, board().getInt("highScore"));
        assertEquals(Integer.valueOf(70), RaveLeaderboards.getHighScore("speed"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the score of 90 is kept locally: the local best is 90 while the
        // server still has 70.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ok(l -> RaveLeaderboards.submitScore("speed", 90, l));
        assertEquals(Integer.valueOf(90), RaveLeaderboards.getHighScore("speed"));
        assertEquals(70, board().getInt("highScore"));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast reports the network back, idling the main looper delivers it, and await
        // polls until the held 90 reaches the server.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> {
            try {
                return board().getInt("highScore") == 90;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Neo's 90 now tops the page, above Carol's 60 and Bob's 50.
        assertEquals(List.of("Neo:1", "Carol:2", "Bob:3"), page());
        ok(l -> RaveLeaderboards.updateMyGlobalScoresAdjacent("speed", 1, l));
        // Neo is at position 1 with nothing above, so one place on each side yields only Carol
        // below.
        assertEquals(List.of("Neo:1", "Carol:2"), names(RaveLeaderboards.getMyGlobalScoresAdjacent("speed", 1)));
    }

    /** Page 1 of the speed board, fetched, then read from the cache: "name:position" each. */
    private static List<String> page() {
        // The first call, given a listener, fetches the page from the server; the second, built
        // without one, returns the cached page.
        Result<Object> fetched = new Result<>();
        RaveLeaderboards.getLeaderboardScores(request().listener(fetched::done).build());
        fetched.ok();
        return names(RaveLeaderboards.getLeaderboardScores(request().build()));
    }

    private static List<String> names(List<RaveScore> scores) {
        return scores.stream().map(s -> s.getUserDisplayName() + ":" + s.getPosition()).toList();
    }

    private static RaveLeaderboardsRequest.LeaderboardsRequestBuilder request() {
        return new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key("speed").page(1).pageSize(10);
    }

    private JSONObject board() throws Exception {
        // Reads the current user's entry on the speed board as the server holds it.
        return kit.asMe().call("GET", "me/application/leaderboards/speed", null).getJSONObject("data");
    }

    private static void score(SdkTestKit.User user, int score) throws Exception {
        user.call("POST", "me/application/leaderboards/speed/scores", new JSONObject().put("leaderboard", new JSONObject().put("score", score)));
    }
}
