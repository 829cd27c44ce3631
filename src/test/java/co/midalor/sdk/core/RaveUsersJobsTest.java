/*
 * Exercises RaveUsers from a signed-in guest that the SdkTestKit rule creates against the test
 * server. Calls made through kit.asMe() or through another kit user act as a second client, so
 * each test can check both that the SDK reads changes made on the server and that it writes its
 * own. The tests cover refreshing and pushing the current user with observer notice, lookups by
 * reference and by id, account checks, random users, identities and the access token, and blocking
 * and reporting. Callback results are awaited through the kit's ok, call and Result helpers.
 */
package co.midalor.sdk.core;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.SdkTestKit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RaveUsers jobs from an initialized SDK (a guest) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RaveUsersJobsTest {

    @Rule
    public final SdkTestKit kit = SdkTestKit.guest();

    @Test
    public void currentUserRefreshPushAndObservers() throws Exception {
        RaveUser me = RaveUsers.getCurrent();
        assertTrue(me.isGuest());
        assertNull(me.getDisplayName());

        // The profile changes elsewhere (another client of the same account); updateCurrent fetches it.
        kit.asMe().call("PUT", "me", new JSONObject().put("user", new JSONObject().put("name", "Neo Anderson")));
        ok(l -> RaveUsers.updateCurrent(l));
        assertEquals("Neo Anderson", RaveUsers.getCurrent().getRealName());
        // Once the fetched profile has a real name, the current user is no longer a guest.
        assertFalse(RaveUsers.getCurrent().isGuest());

        List<Collection<String>> seen = new ArrayList<>();
        // The observer records each collection of changed field names. It is removed before
        // pushCurrent, so the size check below shows that only pushUserChanges notified it.
        RaveUsersManager.RaveCurrentUserObserver observer = seen::add;
        RaveUsers.addCurrentUserObserver(observer);
        RaveUsersManager.RaveUserChanges changes = new RaveUsersManager.RaveUserChanges();
        changes.setDisplayName("Neo");
        changes.setUsername("neo");
        ok(l -> RaveUsers.pushUserChanges(changes, l));
        assertEquals("Neo", RaveUsers.getCurrent().getDisplayName());
        assertTrue(seen.get(0).contains("displayName"));
        // The pushed display name is stored on the server under display_name and is read back
        // through the user's own resource.
        assertEquals("Neo", server("users/" + me()).getJSONObject("user").getString("display_name"));

        // pushCurrent sends the whole current user as it is held in memory.
        RaveUsers.removeCurrentUserObserver(observer);
        // The gender is set only on the in-memory user, so the server can hold it only if
        // pushCurrent sends the whole user, together with the username pushed earlier.
        MidaLor.getCurrentUser().setGender("f");
        ok(l -> RaveUsers.pushCurrent(l));
        JSONObject stored = server("users/" + me()).getJSONObject("user");
        assertEquals("f", stored.getString("gender"));
        assertEquals("neo", stored.getString("username"));
        assertEquals(1, seen.size());

        // A picture that can't be read sends no image, which the server refuses.
        assertEquals(400, call(l -> RaveUsers.pushProfilePicture("/no/such/picture.jpg", l)).getErrorCode());
        assertNull(RaveUsers.getCurrent().getPictureURL());
    }

    @Test
    public void usersByIdEmailAndUsernameAndAccountChecks() throws Exception {
        SdkTestKit.User bob = kit.otherUser("bob@example.com", "Bob");
        bob.call("PUT", "me", new JSONObject().put("user", new JSONObject().put("username", "bobby")));

        // fetchUser resolves each kind of reference, and for an e-mail with no account it yields
        // null rather than an error.
        assertEquals(bob.uuid, fetch(RaveUserReference.byEmail("bob@example.com")).getRaveId());
        assertEquals("Bob", fetch(RaveUserReference.byUsername("bobby")).getDisplayName());
        assertEquals("bobby", fetch(RaveUserReference.byRaveId(bob.uuid)).getUsername());
        assertNull(fetch(RaveUserReference.byEmail("nobody@example.com")));

        // getUserById finds no cached entry for the other user until updateUserById has fetched
        // that user.
        assertNull(RaveUsers.getUserById(bob.uuid));
        ok(l -> RaveUsers.updateUserById(bob.uuid, l));
        assertEquals("Bob", RaveUsers.getUserById(bob.uuid).getDisplayName());

        Result<Boolean> exists = new Result<>();
        // Only the first flag, whether the account was found, is checked; the second flag is
        // ignored here.
        RaveUsers.checkAccountExists("bob@example.com", (found, confirmed, e) -> exists.done(found, e));
        assertTrue(exists.ok());
        Result<Boolean> missing = new Result<>();
        RaveUsers.checkAccountExists("nobody@example.com", (found, confirmed, e) -> missing.done(found, e));
        assertFalse(missing.ok());

        // Once a third-party source is set, the third-party check reports whether the account
        // exists and whether it has a password, and both must be true here.
        RaveSettings.set(RaveSettings.General.ThirdPartySource, "partner");
        Result<Boolean> password = new Result<>();
        RaveUsers.checkThirdPartyAccountExists("bob@example.com", (found, hasPassword, e) -> password.done(found && hasPassword, e));
        assertTrue(password.ok());

        Result<List<RaveUser>> random = new Result<>();
        RaveUsers.fetchRandomUsersForApplication(random::done);
        // The other kit user is the only account besides the current one, so it comes back as the
        // first random user.
        assertEquals(bob.uuid, random.ok().get(0).getRaveId());
        // The flag of the long form leaves the current user's contacts out.
        kit.asMe().call("POST", "me/contacts", new JSONObject().put("source", "gg").put("uuids", new org.json.JSONArray().put(bob.uuid)));
        Result<List<RaveUser>> strangers = new Result<>();
        // The only other user is now a contact, so with the flag set the list comes back empty.
        RaveUsers.fetchRandomUsersForApplication("demo", true, 5, strangers::done);
        assertTrue(strangers.ok().isEmpty());
    }

    @Test
    public void identitiesAndAccessToken() throws Exception {
        // Connecting a facebook token on the server gives the account one identity, which both
        // identity fetches report in lowercase.
        kit.asMe().call("POST", "me/connect/facebook", new JSONObject().put("facebook", new JSONObject().put("token", "fbtoken:demo:fb42")));
        Result<List<String>> identities = new Result<>();
        RaveUsers.fetchIdentities(identities::done);
        assertEquals(List.of("facebook"), identities.ok());
        Result<List<String>> forApp = new Result<>();
        RaveUsers.fetchIdentitiesForApplication(forApp::done);
        assertEquals(List.of("facebook"), forApp.ok());

        Result<String> token = new Result<>();
        RaveUsers.fetchAccessToken(token::done);
        // Only the token's length of 32 characters is checked, not its content.
        assertEquals(32, token.ok().length());
    }

    @Test
    public void blockUnblockListBlockedAndReport() throws Exception {
        SdkTestKit.User bob = kit.otherUser("bob@example.com", "Bob");
        ok(l -> RaveUsers.blockUser(RaveUserReference.byEmail("bob@example.com"), l));
        // An e-mail that matches no account is reported, not dropped.
        assertEquals(700, call(l -> RaveUsers.blockUser(RaveUserReference.byEmail("nobody@example.com"), l)).getErrorCode());
        // Only the matched account was blocked, so it is the first entry in the blocked list.
        assertEquals(bob.uuid, blockedUsers().get(0).getRaveId());

        ok(l -> RaveUsers.unblockUser(bob.uuid, l));
        assertTrue(blockedUsers().isEmpty());

        // The server records the report under the reporter, with the reported uuid and the reason
        // text as its data.
        ok(l -> RaveUsers.reportUser(bob.uuid, "cheats", l));
        assertEquals(bob.uuid, kit.server.getReports(me()).get(0).get("uuid"));
        assertEquals("cheats", kit.server.getReports(me()).get(0).get("data"));
    }

    /**
     * Wraps the callback API in a Result and returns its value through ok; blockedUsers below
     * works the same way.
     */
    private static RaveUser fetch(RaveUserReference reference) {
        Result<RaveUser> user = new Result<>();
        RaveUsers.fetchUser(reference, user::done);
        return user.ok();
    }

    private static List<RaveUser> blockedUsers() {
        Result<List<RaveUser>> users = new Result<>();
        RaveUsers.fetchBlockedUsers(users::done);
        return users.ok();
    }

    /**
     * Reads a path as the signed-in user, to check what the server stored.
     */
    private JSONObject server(String path) throws Exception {
        return kit.asMe().call("GET", path, null);
    }
}
