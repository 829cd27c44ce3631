/*
 * Tests the followers facade on the app followers list. The current user follows Bob by e-mail and
 * reads him back after updateFollowingList. Carol follows the current user on the server and shows
 * up after updateFollowersList. Bob is then unfollowed. A second test shows that server refusals
 * and local validation failures reach the listener as error codes.
 */
package co.midalor.sdk.core;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.SdkTestKit;
import co.midalor.sdk.internal.core.RaveCoreFollowers;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * RaveFollowers jobs: follow and unfollow, and both cached lists refreshed from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RaveFollowersJobsTest {

    private static final String LIST = RaveFollowers.LIST_KEY_APP_FOLLOWERS;

    @Rule
    public final SdkTestKit kit = SdkTestKit.guest();

    @Test
    public void followUnfollowAndBothLists() throws Exception {
        SdkTestKit.User bob = kit.otherUser("bob@example.com", "Bob");
        ok(l -> RaveFollowers.followUser(LIST, RaveUserReference.byEmail("bob@example.com"), l));
        ok(l -> RaveFollowers.updateFollowingList(LIST, l));
        // The following and followers caches are separate: following Bob leaves the followers
        // query empty.
        List<RaveFollower> following = RaveFollowers.followingListQuery(LIST).get();
        assertEquals(1, following.size());
        assertEquals(bob.uuid, following.get(0).getRaveId());
        assertEquals("Bob", following.get(0).getDisplayName());
        assertTrue(RaveFollowers.followersListQuery(LIST).get().isEmpty());

        SdkTestKit.User carol = kit.otherUser("carol@example.com", "Carol");
        carol.call("POST", "me/following/" + LIST, new JSONObject().put("followed_uuids", new org.json.JSONArray().put(me())));
        ok(l -> RaveFollowers.updateFollowersList(LIST, l));
        List<RaveFollower> followers = RaveFollowers.followersListQuery(LIST).where(RaveRelationship.WHERE.DISPLAY_NAME).equals("Carol").get();
        assertEquals(carol.uuid, followers.get(0).getRaveId());
        // Refreshing the followers list leaves the cached following list as it was.
        assertEquals(1, RaveFollowers.followingListQuery(LIST).get().size());

        ok(l -> RaveFollowers.unfollowUser(LIST, bob.uuid, l));
        ok(l -> RaveFollowers.updateFollowingList(LIST, l));
        assertTrue(RaveFollowers.followingListQuery(LIST).get().isEmpty());
        // The refresh after unfollowing touches only the following cache, so Carol still follows.
        assertEquals(1, RaveFollowers.followersListQuery(LIST).get().size());
    }

    @Test
    public void errorsReachTheListener() throws Exception {
        // The server refuses to let a user follow themself; its code comes back.
        Result<Object> self = new Result<>();
        RaveFollowers.followUser(LIST, RaveUserReference.byRaveId(me()), self::done);
        assertEquals(400, self.await().error.getErrorCode());
        Result<Object> notFollowed = new Result<>();
        RaveFollowers.unfollowUser(LIST, kit.otherUser("bob@example.com", "Bob").uuid, notFollowed::done);
        // Bob exists but is not followed, so unfollowing him gives the server's 404.
        assertEquals(404, notFollowed.await().error.getErrorCode());
        // A phone book import into a friends list is refused before anything is sent.
        Result<Object> friendsList = new Result<>();
        ((RaveCoreFollowers) MidaLor.followersManager).postPhonebookContactsByEmail(List.of("bob@example.com"),
                List.of(RaveFriends.LIST_KEY_APP_FRIENDS), friendsList::done);
        // The phone book import lives on the core followers class, hence the cast; a friends list
        // key is refused with code 1011.
        assertEquals(1011, friendsList.await().error.getErrorCode());
        Result<Object> badId = new Result<>();
        RaveFollowers.unfollowUser(LIST, "not-an-id", badId::done);
        // Code 700 covers each local input failure here: a malformed id, a null id and an e-mail
        // that no user has.
        assertEquals(700, badId.await().error.getErrorCode());
        assertEquals(700, call(l -> RaveFollowers.unfollowUser(LIST, null, l)).getErrorCode());
        assertEquals(700, call(l -> RaveFollowers.followUser(LIST, RaveUserReference.byEmail("nobody@example.com"), l)).getErrorCode());
    }
}
