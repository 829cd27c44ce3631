/*
 * Tests the friends facade. Kit users send and receive requests, which are accepted, rejected,
 * cancelled and removed, with updateFriendsList filling the cache that the query builder reads.
 * Ordering, paging and name filters run on that query, and friend sync runs through connect
 * plugins. The last test installs a live contacts decorator by reflection and shows that a
 * Facebook sync waits for the decorator's answer before it calls back.
 */
package co.midalor.sdk.core;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.SdkTestKit;
import co.midalor.sdk.TestConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.core.RaveCoreFriends;
import co.midalor.sdk.internal.core.RaveFriendsManagerImpl;
import co.midalor.sdk.internal.core.RaveLiveContactsDecorator;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * RaveFriends jobs: requests between the SDK's user and accounts that call the stand-in server
 * directly, the cached friends list, and friend sync through a connect plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class RaveFriendsJobsTest {

    private static final String LIST = RaveFriends.LIST_KEY_APP_FRIENDS;

    @Rule
    public final SdkTestKit kit = SdkTestKit.guest();

    @Test
    public void requestsAcceptRejectCancelRemoveAndTheList() throws Exception {
        SdkTestKit.User bob = kit.otherUser("bob@example.com", "Bob");
        SdkTestKit.User carol = kit.otherUser("carol@example.com", "Carol");
        for (SdkTestKit.User other : List.of(bob, carol)) {
            // Each kit user sends a request to the current user, so the received list holds two,
            // with Bob first.
            other.call("POST", "me/friends/" + LIST + "/requests", new JSONObject().put("friend_uuid", me()));
        }
        List<RaveFriendsManager.RaveFriendRequest> received = received();
        assertEquals(2, received.size());
        assertEquals("Bob", received.get(0).getDisplayName());
        // The request date is only checked to fall within a minute of the test clock.
        assertTrue(Math.abs(received.get(0).getDate().getTime() - System.currentTimeMillis()) < 60000);

        ok(l -> RaveFriends.acceptFriendRequest(LIST, bob.uuid, l));
        ok(l -> RaveFriends.rejectFriendRequest(LIST, carol.uuid, l));
        // Accepting and rejecting both remove their requests from the received list.
        assertTrue(received().isEmpty());
        ok(l -> RaveFriends.updateFriendsList(LIST, l));
        List<RaveFriend> friends = RaveFriends.friendsListQuery(LIST).get();
        assertEquals(1, friends.size());
        assertEquals(bob.uuid, friends.get(0).getRaveId());
        // The friendship made by accepting carries the single source gg.
        assertEquals(List.of("gg"), friends.get(0).getSources());

        // Sent by e-mail (looked up first), listed, cancelled.
        ok(l -> RaveFriends.sendFriendRequest(LIST, RaveUserReference.byEmail("carol@example.com"), l));
        Result<List<RaveFriendsManager.RaveFriendRequest>> sent = new Result<>();
        RaveFriends.fetchSentFriendRequests(LIST, sent::done);
        // The sent request carries Carol's id, so the e-mail was resolved to her user.
        assertEquals(carol.uuid, sent.ok().get(0).getRaveId());
        ok(l -> RaveFriends.cancelFriendRequest(LIST, carol.uuid, l));
        // An e-mail that no user has fails with 700.
        assertEquals(700, call(l -> RaveFriends.sendFriendRequest(LIST, RaveUserReference.byEmail("nobody@example.com"), l)).getErrorCode());
        // Asked directly, Carol has no pending request left after the cancel.
        assertEquals(0, carol.call("GET", "me/friends/" + LIST + "/requests/received", null).getJSONArray("requests").length());

        ok(l -> RaveFriends.removeFriend(LIST, bob.uuid, l));
        ok(l -> RaveFriends.updateFriendsList(LIST, l));
        assertTrue(RaveFriends.friendsListQuery(LIST).get().isEmpty());
    }

    @Test
    public void queryFiltersOrdersAndPages() throws Exception {
        for (String name : List.of("Cid", "Ann", "Bea")) {
            SdkTestKit.User other = kit.otherUser(name + "@example.com", name);
            other.call("POST", "me/friends/" + LIST + "/requests", new JSONObject().put("friend_uuid", me()));
            ok(l -> RaveFriends.acceptFriendRequest(LIST, other.uuid, l));
        }
        ok(l -> RaveFriends.updateFriendsList(LIST, l));
        // Friends are accepted in the order Cid, Ann, Bea; ascending name order gives Ann, Bea,
        // Cid.
        assertEquals(List.of("Ann", "Bea", "Cid"), names(RaveFriends.friendsListQuery(LIST).orderBy(RaveRelationship.ORDER_BY.DISPLAY_NAME).get()));
        // Descending order is Cid, Bea, Ann; offset(1, 1) skips one and takes one, leaving Bea.
        assertEquals(List.of("Bea"), names(RaveFriends.friendsListQuery(LIST).orderBy(RaveRelationship.ORDER_BY.DISPLAY_NAME_DESC).offset(1, 1).get()));
        // like takes an SQL-style pattern: C% matches names that start with C.
        assertEquals(List.of("Cid"), names(RaveFriends.friendsListQuery(LIST).where(RaveRelationship.WHERE.DISPLAY_NAME).like("C%").get()));
        assertEquals(List.of("Ann"), names(RaveFriends.friendsListQuery(LIST).where(RaveRelationship.WHERE.DISPLAY_NAME).equals("Ann").get()));
        // The friends were added under the app list key only, so the global list stays empty.
        assertTrue(RaveFriends.friendsListQuery(RaveFriends.LIST_KEY_GLOBAL_FRIENDS).get().isEmpty());
    }

    @Test
    public void friendSyncThroughAPlugin() throws Exception {
        TestConnectPlugin plugin = new TestConnectPlugin("TestNet");
        RaveAuthentication.registerConnectPlugin(plugin);
        // Sync is off until startFriendSyncFor succeeds.
        assertFalse(RaveContacts.isFriendSyncEnabled("TestNet"));

        ok(l -> RaveFriends.startFriendSyncFor("TestNet", l));
        assertEquals(RaveConnectPlugin.RaveFriendsSyncState.ENABLED, plugin.getFriendsSyncState());
        assertTrue(RaveContacts.isFriendSyncEnabled("TestNet"));
        assertNotNull("the sync reached the server", plugin.getLastFriendsSyncDate());

        // Stopping takes no listener and turns sync off at once.
        RaveFriends.stopFriendSyncFor("TestNet");
        assertFalse(RaveContacts.isFriendSyncEnabled("TestNet"));
    }

    @Test
    public void facebookSyncWaitsForTheLiveContactsDecorator() throws Exception {
        RaveAuthentication.registerConnectPlugin(new TestConnectPlugin("Facebook"));
        ok(l -> RaveFriends.startFriendSyncFor("Facebook", l));
        List<RaveLiveContactsDecorator.NeedsSyncCallback> asked = new ArrayList<>();
        // friendsManagerImpl is a static field read by reflection; the decorator installed here
        // only records each callback it is given.
        Field impl = MidaLor.class.getDeclaredField("friendsManagerImpl");
        impl.setAccessible(true);
        ((RaveFriendsManagerImpl) impl.get(null)).setLiveContactsDecorator(asked::add);

        Result<Object> sync = new Result<>();
        ((RaveCoreFriends) MidaLor.friendsManager).tryFriendsSync("Facebook", false, sync::done);
        // calls counts listener invocations, and none happen while the decorator's callback is
        // held.
        assertEquals("no answer before the decorator decides", 0, sync.calls);
        // Answering true lets the sync go on; idle then lets pending work run, so a repeated
        // callback would push calls above 1.
        asked.get(0).needsSync(true);
        sync.ok();
        idle();
        assertEquals(1, sync.calls);
    }

    private static List<RaveFriendsManager.RaveFriendRequest> received() {
        Result<List<RaveFriendsManager.RaveFriendRequest>> requests = new Result<>();
        RaveFriends.fetchReceivedFriendRequests(LIST, requests::done);
        return requests.ok();
    }

    private static List<String> names(List<RaveFriend> friends) {
        return friends.stream().map(RaveUser::getDisplayName).toList();
    }
}
