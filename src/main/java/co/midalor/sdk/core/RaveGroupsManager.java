/*
 * Declares the group operations an implementation offers. Every cache getter has an update method
 * with the same leading arguments plus a listener, for example getGroupMembers(groupKey) and
 * updateGroupMembers(groupKey, listener), so the usual order is the update first and the getter
 * once the listener reports. isUserInGroup is the one call that answers with data, a GroupRole
 * through RaveUserInGroupListener. All the other request methods report only completion or failure
 * through a RaveCompletionListener.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import java.util.List;

/**
 * Groups: the get methods read the local cache; every other method sends a request and reports
 * through its listener.
 */
public interface RaveGroupsManager {

    /**
     * Receives the user's role in a group, or the error.
     */
    public static interface RaveUserInGroupListener {
        /**
         * Gets a role when the check succeeds and an exception otherwise, so a listener should
         * test the exception before using role.
         */
        void onComplete(GroupRole role, RaveException exception);
    }

    /**
     * applicantId names the user whose application is accepted; rejectGroupApplication takes the
     * same pair, while revokeGroupApplication takes only the group key.
     */
    void acceptGroupApplication(String groupKey, String applicantId, RaveCompletionListener listener);

    /**
     * Takes only the group key, as do rejectGroupInvite and createGroupApplication; the invite
     * methods that name another user, createGroupInvite and revokeGroupInvite, take a raveId.
     */
    void acceptGroupInvite(String groupKey, RaveCompletionListener listener);

    void blockUserFromGroup(String groupKey, String raveId, RaveCompletionListener listener);

    void changeGroupMemberRole(String groupKey, String raveId, GroupRole role, RaveCompletionListener listener);

    void createGroup(String name, RaveCompletionListener listener);

    /**
     * Full form; the two-argument createGroup leaves the description and the three flags out, so
     * use this one when they matter. modifyGroup takes the same flags but no description.
     */
    void createGroup(String name, String description, boolean isPrivate, boolean membersCanInvite, boolean requiresApproval, RaveCompletionListener listener);

    void createGroupApplication(String groupKey, RaveCompletionListener listener);

    void createGroupInvite(String groupKey, String raveId, RaveCompletionListener listener);

    void deleteGroup(String groupKey, RaveCompletionListener listener);

    RaveGroup getGroup(String groupKey);

    List<RaveGroupApplication> getGroupApplications(String groupKey);

    List<RaveGroupMemberBlock> getGroupBlockedUsers(String groupKey);

    List<RaveGroupInvite> getGroupInvites(String groupKey);

    RaveGroupMember getGroupMember(String groupKey, String raveId);

    List<RaveGroupMember> getGroupMembers(String groupKey);

    List<RaveGroup> getGroups();

    List<RaveGroup> getGroupsByQuery(String query);

    List<RaveGroupApplication> getMyApplications();

    List<RaveGroup> getMyGroups();

    List<RaveGroup> getMyGroupsByQuery(String query);

    List<RaveGroupInvite> getMyInvites();

    /**
     * Unlike getGroupMember, which reads the cache, this answers through a listener, with the same
     * GroupRole type that changeGroupMemberRole sets.
     */
    void isUserInGroup(String groupKey, String raveId, RaveUserInGroupListener listener);

    void modifyGroup(String groupKey, String name, boolean isPrivate, boolean membersCanInvite, boolean requiresApproval, RaveCompletionListener listener);

    void rejectGroupApplication(String groupKey, String applicantId, RaveCompletionListener listener);

    void rejectGroupInvite(String groupKey, RaveCompletionListener listener);

    void revokeGroupApplication(String groupKey, RaveCompletionListener listener);

    void revokeGroupInvite(String groupKey, String raveId, RaveCompletionListener listener);

    void revokeGroupMembership(String groupKey, String raveId, RaveCompletionListener listener);

    void unblockUserFromGroup(String groupKey, String raveId, RaveCompletionListener listener);

    void updateGroup(String groupKey, RaveCompletionListener listener);

    void updateGroupApplications(String groupKey, RaveCompletionListener listener);

    void updateGroupBlockedUsers(String groupKey, RaveCompletionListener listener);

    void updateGroupInvites(String groupKey, RaveCompletionListener listener);

    void updateGroupMember(String groupKey, String raveId, RaveCompletionListener listener);

    void updateGroupMembers(String groupKey, RaveCompletionListener listener);

    void updateGroups(RaveCompletionListener listener);

    void updateGroupsByQuery(String query, RaveCompletionListener listener);

    void updateMyApplications(RaveCompletionListener listener);

    void updateMyGroups(RaveCompletionListener listener);

    void updateMyGroupsByQuery(String query, RaveCompletionListener listener);

    void updateMyInvites(RaveCompletionListener listener);
}
