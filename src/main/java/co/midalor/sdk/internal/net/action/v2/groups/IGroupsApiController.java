package co.midalor.sdk.internal.net.action.v2.groups;

/**
 * Calls of the groups API. Each builds one action, starts it and returns the id initAction gives.
 */
public interface IGroupsApiController {

    int getGroup(String key);

    int getGroups();

    int getMyGroups();

    int getGroupsByQuery(String query);

    int getMyGroupsByQuery(String query);

    int getIsUserInGroup(String groupKey, String userKey);

    int getGroupMembers(String groupKey);

    int getGroupMember(String key, String uuid);

    int createGroup(String key, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed);

    int modifyGroup(String key, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed);

    int deleteGroup(String key);

    int getMyInvites();

    int createGroupInvite(String groupKey, String uuid);

    int getGroupInvites(String groupKey);

    int acceptGroupInvite(String groupKey);

    /** Declines the current user's own invite to the group. */
    int rejectGroupInvite(String groupKey);

    /** Withdraws the invite the group sent to the user with this uuid. */
    int revokeGroupInvite(String groupKey, String uuid);

    int getGroupApplications(String groupKey);

    int getMyApplications();

    int createGroupApplication(String key, String contact);

    int acceptGroupApplication(String groupKey, String uuid);

    int rejectGroupApplication(String groupKey, String uuid);

    int revokeGroupApplication(String groupKey, String uuid);

    int removeGroupMember(String key, String uuid);

    int changeGroupMemberRole(String key, String uuid, GroupRole role);

    int getGroupBlockedUsers(String key);

    int createGroupUserBlock(String key, String uuid);

    int revokeGroupUserBlock(String key, String uuid);
}
