/*
 * Forwards static group calls to the shared MidaLor.groupsManager, which must be assigned before
 * any call. Most methods pass their arguments straight through. The six-argument createGroup and
 * modifyGroup translate theirs instead: they negate isPublicGroup and openMembership and reorder
 * the flags so that the manager receives isListed between the two negated values. Invites and
 * applications are addressed by their own ids, and some of these calls also need the group id.
 * isUserInGroup is the only query that answers through a listener rather than a return value.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import java.util.List;

/**
 * Static facade over MidaLor.groupsManager. The get methods return a result directly and take
 * no listener. Each has an update counterpart that takes a RaveCompletionListener.
 */
@SuppressWarnings("unused")
public class RaveGroups {
	
	/**
	 * Needs both the group id and the application id, whereas revokeGroupApplication below takes
	 * only the application id.
	 */
	public static void acceptGroupApplication(String groupId, String applicationId, RaveCompletionListener listener) {
		MidaLor.groupsManager.acceptGroupApplication(groupId, applicationId, listener);
	}

    /**
     * Takes only the invite id, while revokeGroupInvite below also needs the group id.
     */
    public static void acceptGroupInvite(String inviteId, RaveCompletionListener listener) {
        MidaLor.groupsManager.acceptGroupInvite(inviteId, listener);
    }

    public static void blockUserFromGroup(String groupId, String userId, RaveCompletionListener listener) {
		MidaLor.groupsManager.blockUserFromGroup(groupId, userId, listener);
	}

	/**
	 * Forwards to the manager's changeGroupMemberRole, keeping the argument order.
	 */
	public static void changeUserRoleForGroup(String groupId, String userId, GroupRole role, RaveCompletionListener listener) {
		MidaLor.groupsManager.changeGroupMemberRole(groupId, userId, role, listener);
	}

	/**
	 * The short form passes only the name. Every flag the six-argument form sets is left to the
	 * manager.
	 */
	public static void createGroup(String name, RaveCompletionListener listener) {
		MidaLor.groupsManager.createGroup(name, listener);
	}

    /**
     * Flags are inverted and reordered before forwarding. For example, isPublicGroup=true,
     * openMembership=false and isListed=true reach the manager as (name, description, false, true,
     * true): third !isPublicGroup, fourth isListed, fifth !openMembership. Keep this mapping in
     * step with modifyGroup.
     */
    public static void createGroup(String name, String description, boolean isPublicGroup, boolean openMembership, boolean isListed, RaveCompletionListener listener) {
        MidaLor.groupsManager.createGroup(name, description, !isPublicGroup, isListed, !openMembership, listener);
    }

	public static void createGroupApplication(String groupId, RaveCompletionListener listener) {
		MidaLor.groupsManager.createGroupApplication(groupId, listener);
	}
	
	public static void createGroupInvite(String groupId, String inviteeId, RaveCompletionListener listener) {
		MidaLor.groupsManager.createGroupInvite(groupId, inviteeId, listener);
	}
	
	public static void deleteGroup(String groupId, RaveCompletionListener listener) {
		MidaLor.groupsManager.deleteGroup(groupId, listener);
	}

	public static RaveGroup getGroup(String groupId) {
		return MidaLor.groupsManager.getGroup(groupId);
	}

	public static List<RaveGroupApplication> getGroupApplications(String groupId) {
		return MidaLor.groupsManager.getGroupApplications(groupId);
	}

	public static List<RaveGroupMemberBlock> getGroupBlockedUsers(String groupId) {
		return MidaLor.groupsManager.getGroupBlockedUsers(groupId);
	}

	public static List<RaveGroupInvite> getGroupInvites(String groupId) {
		return MidaLor.groupsManager.getGroupInvites(groupId);
	}
	
	public static RaveGroupMember getGroupMember(String groupId, String userId) {
		return MidaLor.groupsManager.getGroupMember(groupId, userId);
	}
	
	public static List<RaveGroupMember> getGroupMembers(String groupId) {
		return MidaLor.groupsManager.getGroupMembers(groupId);
	}
    
    public static List<RaveGroup> getGroups() {
		return MidaLor.groupsManager.getGroups();
	}

	/**
	 * Pairs with updateGroupsByQuery, which takes the same query string.
	 */
	public static List<RaveGroup> getGroupsByQuery(String query) {
		return MidaLor.groupsManager.getGroupsByQuery(query);
	}
    
    /**
     * Calls prefixed with My take no user id, so the manager decides which user they refer to.
     */
    public static List<RaveGroupApplication> getMyApplications() {
		return MidaLor.groupsManager.getMyApplications();
	}
    
    public static List<RaveGroup> getMyGroups() {
    	return MidaLor.groupsManager.getMyGroups();
    }

	public static List<RaveGroup> getMyGroupsByQuery(String query) {
		return MidaLor.groupsManager.getMyGroupsByQuery(query);
	}
    
    public static List<RaveGroupInvite> getMyInvites() {
		return MidaLor.groupsManager.getMyInvites();
	}
	
	/**
	 * Despite the name, this returns nothing. The answer comes through RaveUserInGroupListener.
	 */
	public static void isUserInGroup(String groupId, String userId, RaveGroupsManager.RaveUserInGroupListener listener) {
		MidaLor.groupsManager.isUserInGroup(groupId, userId, listener);
	}
	
	/**
	 * Uses the same inversion as createGroup. For example, isPublicGroup=false,
	 * openMembership=true and isListed=false reach the manager as (groupId, groupName, true,
	 * false, false).
	 */
	public static void modifyGroup(String groupId, String groupName, boolean isPublicGroup, boolean openMembership, boolean isListed, RaveCompletionListener listener) {
		MidaLor.groupsManager.modifyGroup(groupId, groupName, !isPublicGroup, isListed, !openMembership, listener);
	}

    public static void rejectGroupApplication(String groupId, String applicationId, RaveCompletionListener listener) {
        MidaLor.groupsManager.rejectGroupApplication(groupId, applicationId, listener);
    }

    public static void rejectGroupInvite(String inviteId, RaveCompletionListener listener) {
        MidaLor.groupsManager.rejectGroupInvite(inviteId, listener);
    }

    public static void revokeGroupApplication(String applicationId, RaveCompletionListener listener) {
        MidaLor.groupsManager.revokeGroupApplication(applicationId, listener);
    }

    public static void revokeGroupInvite(String groupId, String inviteId, RaveCompletionListener listener) {
		MidaLor.groupsManager.revokeGroupInvite(groupId, inviteId, listener);
	}
	
	public static void revokeGroupMembership(String groupId, String userId, RaveCompletionListener listener) {
		MidaLor.groupsManager.revokeGroupMembership(groupId, userId, listener);
	}

	public static void unblockUserFromGroup(String groupId, String userId, RaveCompletionListener listener) {
		MidaLor.groupsManager.unblockUserFromGroup(groupId, userId, listener);
	}

	public static void updateGroup(String groupId, RaveCompletionListener listener) {
		MidaLor.groupsManager.updateGroup(groupId, listener);
	}

	public static void updateGroupApplications(String groupId, RaveCompletionListener listener) {
		MidaLor.groupsManager.updateGroupApplications(groupId, listener);
	}

	public static void updateGroupBlockedUsers(String groupId, RaveCompletionListener listener) {
		MidaLor.groupsManager.updateGroupBlockedUsers(groupId, listener);
	}

	public static void updateGroupInvites(String groupId, RaveCompletionListener listener) {
		MidaLor.groupsManager.updateGroupInvites(groupId, listener);
	}

	/**
	 * Update counterpart of getGroupMember, keyed by the same group and user ids.
	 * updateGroupMembers below pairs with getGroupMembers.
	 */
	public static void updateGroupMember(String groupId, String userId, RaveCompletionListener listener) {
		MidaLor.groupsManager.updateGroupMember(groupId, userId, listener);
	}

	public static void updateGroupMembers(String groupId, RaveCompletionListener listener) {
		MidaLor.groupsManager.updateGroupMembers(groupId, listener);
	}

	public static void updateGroups(RaveCompletionListener listener) {
		MidaLor.groupsManager.updateGroups(listener);
	}

	public static void updateGroupsByQuery(String query, RaveCompletionListener listener) {
		MidaLor.groupsManager.updateGroupsByQuery(query, listener);
	}

	public static void updateMyApplications(RaveCompletionListener listener) {
		MidaLor.groupsManager.updateMyApplications(listener);
	}

	public static void updateMyGroups(RaveCompletionListener listener) {
		MidaLor.groupsManager.updateMyGroups(listener);
	}

	public static void updateMyGroupsByQuery(String query, RaveCompletionListener listener) {
		MidaLor.groupsManager.updateMyGroupsByQuery(query, listener);
	}

	public static void updateMyInvites(RaveCompletionListener listener) {
		MidaLor.groupsManager.updateMyInvites(listener);
	}

}
