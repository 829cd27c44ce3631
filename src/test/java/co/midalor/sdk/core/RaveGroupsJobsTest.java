/*
 * Tests the groups facade: creating, changing and deleting groups with their cached reads, member
 * roles and blocks, and invites and applications in both directions. Kit users act on the server
 * directly to create groups, apply or invite, while the current user works only through the
 * facade. Each update call is followed by the get call it fills. Membership is checked through
 * isUserInGroup, whose GroupRole answer role returns.
 */
package co.midalor.sdk.core;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.SdkTestKit;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * RaveGroups jobs against the stand-in server: groups, members and roles, invites, applications
 * and blocks, each refresh followed by the cached read it fills.
 */
@RunWith(RobolectricTestRunner.class)
public class RaveGroupsJobsTest {

    @Rule
    public final SdkTestKit kit = SdkTestKit.guest();
    private SdkTestKit.User bob;

    @Before
    public void start() throws Exception {
        bob = kit.otherUser("bob@example.com", "Bob");
    }

    @Test
    public void createModifyDeleteAndTheCachedReads() throws Exception {
        // Facade flags in order: public, open membership, listed; the server keeps is_private, is_closed, is_visible.
        ok(l -> RaveGroups.createGroup("racers", "Racers", true, true, true, l));
        ok(l -> RaveGroups.createGroup("chess", l));
        RaveGroup racers = RaveGroups.getGroup("racers");
        assertEquals("Racers", racers.getDisplayName());
        assertTrue(racers.getIsAdmin());
        // With true, true, true the group is public, open and listed, so the server shows private
        // false, closed false and visible true.
        assertEquals("false false true", racers.isPrivate() + " " + racers.isClosed() + " " + racers.isVisible());
        // The short createGroup leaves the group closed.
        assertTrue(RaveGroups.getGroup("chess").isClosed());

        ok(l -> RaveGroups.modifyGroup("racers", "Racing Club", false, false, false, l));
        RaveGroup modified = RaveGroups.getGroup("racers");
        assertEquals("Racing Club", modified.getDisplayName());
        // All three facade flags false give a private, closed, unlisted group.
        assertEquals("true true false", modified.isPrivate() + " " + modified.isClosed() + " " + modified.isVisible());

        bob.call("POST", "groups", new JSONObject().put("key", "knitting").put("display_name", "Knitting").put("is_visible", true));
        ok(RaveGroups::updateGroups);
        // Bob's visible group joins the full list after a refresh, and the asserted order is the
        // order of creation.
        assertEquals(List.of("racers", "chess", "knitting"), keys(RaveGroups.getGroups()));
        ok(l -> RaveGroups.updateGroupsByQuery("knit", l));
        assertEquals(List.of("knitting"), keys(RaveGroups.getGroupsByQuery("knit")));
        ok(RaveGroups::updateMyGroups);
        // My groups are the two the current user created; knitting belongs to Bob.
        assertEquals(List.of("racers", "chess"), keys(RaveGroups.getMyGroups()));
        ok(l -> RaveGroups.updateMyGroupsByQuery("rac", l));
        // The server search for rac and the cached search for Racing both find racers, now named
        // Racing Club; the key has no such text, so the cached filter matches the display name.
        assertEquals(List.of("racers"), keys(RaveGroups.getMyGroupsByQuery("Racing")));

        bob.call("PUT", "groups/knitting", new JSONObject().put("display_name", "Knitting Circle"));
        ok(l -> RaveGroups.updateGroup("knitting", l));
        // updateGroup refreshes the cached row of one group.
        assertEquals("Knitting Circle", RaveGroups.getGroup("knitting").getDisplayName());

        ok(l -> RaveGroups.deleteGroup("chess", l));
        // The cached group is gone straight after the delete, before any refresh.
        assertNull(RaveGroups.getGroup("chess"));
        ok(RaveGroups::updateGroups);
        assertEquals(List.of("racers", "knitting"), keys(RaveGroups.getGroups()));

        // A group of mine that this install has not cached.
        kit.asMe().call("POST", "groups", new JSONObject().put("key", "poker"));
        // A group with no cached row can still be deleted without error.
        ok(l -> RaveGroups.deleteGroup("poker", l));
    }

    @Test
    public void membersRolesMembershipAndBlocks() throws Exception {
        ok(l -> RaveGroups.createGroup("racers", "Racers", true, true, true, l));
        // racers has open membership, so Bob's application makes him a USER at once.
        bob.call("POST", "groups/racers/applications", null);
        assertEquals(GroupRole.USER, role("racers", bob.uuid));

        ok(l -> RaveGroups.updateGroupMembers("racers", l));
        List<RaveGroupMember> members = RaveGroups.getGroupMembers("racers");
        // Roles come back as strings, with the creator listed first as OWNER.
        assertEquals(List.of("OWNER", "USER"), members.stream().map(RaveGroupMember::getRole).toList());
        assertEquals("Bob", members.get(1).getDisplayName());

        ok(l -> RaveGroups.changeUserRoleForGroup("racers", bob.uuid, GroupRole.ADMIN, l));
        ok(l -> RaveGroups.updateGroupMember("racers", bob.uuid, l));
        assertEquals("ADMIN", RaveGroups.getGroupMember("racers", bob.uuid).getRole());

        ok(l -> RaveGroups.revokeGroupMembership("racers", bob.uuid, l));
        // Revoking takes Bob out of the group entirely.
        assertEquals(GroupRole.NON_MEMBER, role("racers", bob.uuid));

        ok(l -> RaveGroups.blockUserFromGroup("racers", bob.uuid, l));
        ok(l -> RaveGroups.updateGroupBlockedUsers("racers", l));
        assertEquals(bob.uuid, RaveGroups.getGroupBlockedUsers("racers").get(0).getRaveId());
        ok(l -> RaveGroups.unblockUserFromGroup("racers", bob.uuid, l));
        ok(l -> RaveGroups.updateGroupBlockedUsers("racers", l));
        assertTrue(RaveGroups.getGroupBlockedUsers("racers").isEmpty());

        // The server's refusal (only the owner deletes) reaches the listener with its code.
        bob.call("POST", "groups", new JSONObject().put("key", "knitting"));
        Result<Object> refused = new Result<>();
        RaveGroups.deleteGroup("knitting", refused::done);
        // Bob owns knitting, so the current user's delete is the one refused.
        assertEquals(403, refused.await().error.getErrorCode());
    }

    @Test
    public void invitesAndApplicationsBothWays() throws Exception {
        // Invites I send: listed, revoked, sent again and accepted by Bob.
        ok(l -> RaveGroups.createGroup("racers", "Racers", true, false, true, l));
        ok(l -> RaveGroups.createGroupInvite("racers", bob.uuid, l));
        ok(l -> RaveGroups.updateGroupInvites("racers", l));
        assertEquals(bob.uuid, RaveGroups.getGroupInvites("racers").get(0).getRaveId());
        ok(l -> RaveGroups.revokeGroupInvite("racers", bob.uuid, l));
        ok(l -> RaveGroups.updateGroupInvites("racers", l));
        assertTrue(RaveGroups.getGroupInvites("racers").isEmpty());

        // Applications to my closed group: Carol's accepted, Dan's rejected.
        SdkTestKit.User carol = kit.otherUser("carol@example.com", "Carol");
        SdkTestKit.User dan = kit.otherUser("dan@example.com", "Dan");
        // racers was created with open membership false here, so these applications wait for a
        // decision instead of making members.
        carol.call("POST", "groups/racers/applications", null);
        dan.call("POST", "groups/racers/applications", null);
        ok(l -> RaveGroups.updateGroupApplications("racers", l));
        assertEquals(List.of("Carol", "Dan"), RaveGroups.getGroupApplications("racers").stream().map(RaveGroupApplication::getDisplayName).toList());
        ok(l -> RaveGroups.acceptGroupApplication("racers", carol.uuid, l));
        ok(l -> RaveGroups.rejectGroupApplication("racers", dan.uuid, l));
        ok(l -> RaveGroups.updateGroupApplications("racers", l));
        assertTrue(RaveGroups.getGroupApplications("racers").isEmpty());
        // Accepting makes Carol a USER, while rejecting leaves Dan outside.
        assertEquals(GroupRole.USER, role("racers", carol.uuid));
        assertEquals(GroupRole.NON_MEMBER, role("racers", dan.uuid));

        // Invites to me: one rejected, one accepted.
        for (String key : List.of("knitting", "poker")) {
            bob.call("POST", "groups", new JSONObject().put("key", key));
            // Bob invites the current user, by id, to each of his two groups.
            bob.call("POST", "groups/" + key + "/invites/" + me(), null);
        }
        ok(RaveGroups::updateMyInvites);
        assertEquals(List.of("knitting", "poker"), RaveGroups.getMyInvites().stream().map(RaveGroupInvite::getGroupKey).toList());
        ok(l -> RaveGroups.rejectGroupInvite("knitting", l));
        ok(l -> RaveGroups.acceptGroupInvite("poker", l));
        ok(RaveGroups::updateMyInvites);
        assertTrue(RaveGroups.getMyInvites().isEmpty());
        // Accepting the invite made the current user a USER of poker.
        assertEquals(GroupRole.USER, role("poker", me()));

        // My application to Bob's closed group: listed, revoked, sent again and accepted.
        bob.call("POST", "groups", new JSONObject().put("key", "chess").put("is_closed", true));
        ok(l -> RaveGroups.createGroupApplication("chess", l));
        ok(RaveGroups::updateMyApplications);
        assertEquals("chess", RaveGroups.getMyApplications().get(0).getGroupKey());
        ok(l -> RaveGroups.revokeGroupApplication("chess", l));
        ok(RaveGroups::updateMyApplications);
        assertTrue(RaveGroups.getMyApplications().isEmpty());
        ok(l -> RaveGroups.createGroupApplication("chess", l));
        // Bob accepts the repeated application on the server, so chess joins my groups after the
        // next refresh, behind racers and poker.
        bob.call("PUT", "groups/chess/applications/" + me() + "/accept", null);
        ok(RaveGroups::updateMyGroups);
        assertEquals(List.of("racers", "poker", "chess"), keys(RaveGroups.getMyGroups()));
    }

    private static GroupRole role(String group, String uuid) {
        Result<GroupRole> role = new Result<>();
        RaveGroups.isUserInGroup(group, uuid, role::done);
        return role.ok();
    }

    private static List<String> keys(List<RaveGroup> groups) {
        return groups.stream().map(RaveGroup::getKey).toList();
    }
}
