package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveGroup;
import co.midalor.sdk.core.RaveGroupApplication;
import co.midalor.sdk.core.RaveGroupInvite;
import co.midalor.sdk.core.RaveGroupMember;
import co.midalor.sdk.core.RaveGroupMemberBlock;
import co.midalor.sdk.core.RaveGroupsManager;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.dao.GroupApplication;
import co.midalor.sdk.internal.dao.GroupInvite;
import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.dao.GroupMemberBlock;
import co.midalor.sdk.internal.net.action.v2.groups.GetIsUserInGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges the public groups API to the groups API manager and the me-cache. Request methods send a
 * call to the server and report only through the listener. The get* methods read the local cache
 * and return at once, so they show whatever the last matching update stored.
 */
public class RaveGroupsManagerImpl extends RaveCoreSupport implements RaveGroupsManager {
	/**
	 * Log tag passed to every callback built in this class.
	 */
	private static final String TAG = "RaveGroupsManager";
	
    public RaveGroupsManagerImpl(Context context) {
        super(context);
    }

        // Groups API out-bound calls:
    /**
     * Process an application for a user to join a group.
     * <p>
     * The given listener is notified when the application is finished.
     *
     * @param groupKey the key of the group to which the review is applying
     * @param applicantId the raveId of the user who applied to join the group
     * @param listener the callback listener
     */
    @Override
    public void acceptGroupApplication(String groupKey, String applicantId,
			RaveCompletionListener listener) {
		// Every request method keeps this order: check initialization, install the callback on the
		// shared groups API manager, then send. The callback must be in place before the request
		// goes out so the result reaches this listener.
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		MidaLor.getManager().getGroupsApiManager()
				.acceptGroupApplication(groupKey, applicantId);
	}

	/**
     * Accept invitation to a group.
     * <p>
     * The given listener is notified when the invite process is finished.
     *
     * @param groupKey the key of the group the user is accepting an invite into
     * @param listener the callback listener
     */
	@Override
	public void acceptGroupInvite(String groupKey, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Only the group key is sent; no user id is passed for the invitee.
		MidaLor.getManager().getGroupsApiManager().acceptGroupInvite(groupKey);
	}
	
	/**
	 * Block the user from this group.
	 *
	 * @param groupKey the key of the group to which the blocked user should pertain
	 * @param raveId the raveId of the user
	 * @param listener the callback listener
	 */
    @Override
	public void blockUserFromGroup(String groupKey, String raveId,
			RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// The raveId here is the user being blocked, not the current user.
		MidaLor.getManager().getGroupsApiManager()
				.blockUserFromGroup(groupKey, raveId);
	}

	/**
	 * Change the role of a group member to a new role.
	 *
	 * @param groupKey
	 *            the key of the group where the member is participating
	 * @param raveId
	 *            the raveId of the user
	 * @param role
	 *            the {@link GroupRole GroupRole} to which the user is to be assigned
	 * @param listener the callback listener
	 */
    @Override
	public void changeGroupMemberRole(String groupKey, String raveId, GroupRole role,
			RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// The role is passed through as given; no check against the member's current role is made
		// here.
		MidaLor.getManager().getGroupsApiManager()
				.changeGroupMemberRole(groupKey, raveId, role);
	}

	/**
	 * Create a new group on the Rave server.
	 *
	 * @param name
	 *            The display name of the new group
	 * @param listener the callback listener
	 */
	@Override
	public void createGroup(String name, RaveCompletionListener listener) {
		// Defaults: no description, not private, members may invite, approval required. For
		// example, createGroup("Chess", l) behaves as createGroup("Chess", null, false, true,
		// true, l).
		this.createGroup(name, null, false, true, true, listener);
	}

	/**
	 * Create a new group on the Rave server.
	 *
	 * @param name           The display name of the new group
	 * @param description    Optional description of the new group, used for displaying in
	 *                       search-like lists to users
	 * @param isPrivate      Denotes whether this group's membership should be private
	 * @param membersCanInvite
	 *                       Denotes whether other users may invite other users to be
	 *                       included in this group
	 * @param requiresApproval
	 *                       Denotes whether the owner/moderator of this group needs to
	 *                       approve each request to join as a user in the group
	 * @param listener the callback listener
	 */
	@Override
	public void createGroup(String name, String description, boolean isPrivate,
			boolean membersCanInvite, boolean requiresApproval,
			RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Description may be null, as the short overload passes it.
		MidaLor.getManager().getGroupsApiManager()
				.createGroup(name, description, isPrivate, membersCanInvite,
						requiresApproval);
	}

	/**
	 * Apply to join a group.
	 *
	 * @param groupKey
	 *            the key of the group to which the user is applying
	 * @param listener the callback listener
	 */
	@Override
	public void createGroupApplication(String groupKey, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// The applicant is always the current user, so a user must be logged in: getCurrentUser()
		// must return a user here.
		MidaLor
				.getManager()
				.getGroupsApiManager()
				.createGroupApplication(groupKey,
						MidaLor.getCurrentUser().getRaveId());
	}
	
	/**
	 * Invite a user to a group.
	 *
	 * @param groupKey
	 *            the key of the group to which the user is being invited
	 * @param raveId
	 *            the raveId of the invited user
	 * @param listener the callback listener
	 */
	@Override
	public void createGroupInvite(String groupKey, String raveId, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// The raveId is the invitee; the inviter is not passed.
		MidaLor.getManager().getGroupsApiManager()
				.createGroupInvite(groupKey, raveId);
	}
	
	/**
	 * Delete a group.  Can only be done as creator or admin of the group.
	 *
	 * @param groupKey
	 *            the key of the group to delete
	 * @param listener the callback listener
	 */
	@Override
	public void deleteGroup(String groupKey, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		MidaLor.getManager().getGroupsApiManager().deleteGroup(groupKey);
	}
	
	// Group Model accessors:

	/**
	 * Get a group instance by the group's Rave key.
	 *
	 * @param groupKey
	 *            the group's Rave key for lookup in persisted cache
	 * @return The {@link RaveGroup RaveGroup} representation of the persisted
	 *         group object with the given key, or null if no group is found.
	 */
	@Override
	public RaveGroup getGroup(String groupKey) {
		assertInitialized();
		// Reads only the local cache; call updateGroup first to get server state.
		Group group = MidaLor.getManager().getMeManager().getCache()
				.loadGroupByKey(groupKey);
		// A key with no cached group gives null, not an empty wrapper.
		if (group != null) {
			return new RaveGroupImpl(group);
		} else {
			return null;
		}
	}

	/**
	 * Get all group applications pertaining to the given group key.
	 *
	 * @param groupKey
	 *            the key of the group to fetch
	 * @return A list of {@link RaveGroupApplication RaveGroupApplication}
	 *         instances from the persisted cache of all group applications
	 *         pertaining to the provided group key
	 */
	@Override
	public List<RaveGroupApplication> getGroupApplications(String groupKey) {
		// Reads only the cache. Each record is wrapped in a new adapter, and the result is a new
		// ArrayList, so callers may change it without touching cached data.
		List<GroupApplication> groupApplication = MidaLor.getManager()
				.getMeManager().getCache()
				.loadGroupApplications(groupKey);
		ArrayList<RaveGroupApplication> projGroupApplications = new ArrayList<RaveGroupApplication>();
		// An empty cache result gives an empty list.
		for (GroupApplication groupApp : groupApplication) {
			projGroupApplications.add(new RaveGroupApplicationImpl(groupApp));
		}
		return projGroupApplications;
	}
	
	/**
	 * Get all group blocked users pertaining to the given group key.
	 *
	 * @param groupKey
	 *            the key of the group to fetch
	 * @return A list of {@link RaveGroupMemberBlock RaveGroupMemberBlock}
	 *         instances from the persisted cache of all group blocked users
	 *         pertaining to the provided group key
	 */
	@Override
	public List<RaveGroupMemberBlock> getGroupBlockedUsers(String groupKey) {
		// Cache-only read of blocked users. The returned list is new on every call.
		List<GroupMemberBlock> groupMemberBlock = MidaLor
				.getManager().getMeManager().getCache().loadGroupBlockedMembers(groupKey);
		ArrayList<RaveGroupMemberBlock> projUsers = new ArrayList<RaveGroupMemberBlock>();
		for (GroupMemberBlock user : groupMemberBlock) {
			projUsers.add(new RaveGroupMemberBlockImpl(user));
		}
		return projUsers;
	}
	
	/**
	 * Get all group invitations pertaining to the given group key.
	 *
	 * @param groupKey
	 *            the key of the group to fetch
	 * @return A list of {@link RaveGroupInvite RaveGroupInvite} instances from
	 *         the persisted cache of all group invites pertaining to the
	 *         provided group key
	 */
	@Override
	public List<RaveGroupInvite> getGroupInvites(String groupKey) {
		// Cache-only read of invites for one group. For the current user's own invites, see
		// getMyInvites.
		List<GroupInvite> groupInvite = MidaLor.getManager()
				.getMeManager().getCache().loadGroupInvites(groupKey);
		ArrayList<RaveGroupInvite> projUsers = new ArrayList<RaveGroupInvite>();
		for (GroupInvite user : groupInvite) {
			projUsers.add(new RaveGroupInviteImpl(user));
		}
		return projUsers;
	}

	/**
	 * Get a group member by the user's Rave uuid.
	 *
	 * @param groupKey
	 *            the key of the group to which the member pertains
	 * @param raveId
	 *            the raveId of the user to fetch
	 * @return The {@link RaveGroupMember RaveGroupMember} representation of the
	 *         persisted user object with the given key, or null if no member is
	 *         found.
	 */
	@Override
	public RaveGroupMember getGroupMember(String groupKey, String raveId) {
		// Cache-only lookup by group key and raveId together.
		GroupMember groupMember = MidaLor
				.getManager().getMeManager().getCache().loadGroupMember(groupKey, raveId);
		// No cached member for that pair gives null.
		if (groupMember != null) {
			return new RaveGroupMemberImpl(groupMember);
		} else {
			return null;
		}
	}
	
	/**
	 * Get all users to which the given group pertains.
	 *
	 * @param groupKey
	 *            the key of the group to fetch
	 * @return A list of {@link RaveGroupMember RaveGroupMember} instances from the
	 *         persisted cache of all users pertaining to the provided group
	 *         key.
	 */
	@Override
	public List<RaveGroupMember> getGroupMembers(String groupKey) {
		// Cache-only read. The order of the result follows the order returned by the cache.
		List<GroupMember> groupUsers = MidaLor
				.getManager().getMeManager().getCache().loadGroupMembers(groupKey);
		ArrayList<RaveGroupMember> projUsers = new ArrayList<RaveGroupMember>();
		for (GroupMember groupUser : groupUsers) {
			projUsers.add(new RaveGroupMemberImpl(groupUser));
		}
		return projUsers;
	}

	/**
	 * Get a list of all groups in the persisted cache.
	 *
	 * @return A list of {@link RaveGroup RaveGroup} instances from the
	 *         persisted cache
	 */
	@Override
	public List<RaveGroup> getGroups() {
		assertInitialized();
		RaveMeCache meCache = MidaLor.getManager().getMeManager()
				.getCache();
		ArrayList<RaveGroup> projGroups = new ArrayList<RaveGroup>();
		// Every cached group, not only the ones the current user belongs to.
		List<Group> loadGroups = meCache.loadGroups();
		for (Group group : loadGroups) {
			projGroups.add(new RaveGroupImpl(group));
		}
		return projGroups;
	}	
	
	/**
	 * Get a list of all groups matching the given query.
	 *
	 * @param query the search query
	 * @return A list of {@link RaveGroup RaveGroup} instances from the
	 *         persisted cache
	 */
	@Override
	public List<RaveGroup> getGroupsByQuery(String query) {
		assertInitialized();
		RaveMeCache meCache = MidaLor.getManager().getMeManager()
				.getCache();
		ArrayList<RaveGroup> projGroups = new ArrayList<RaveGroup>();
		// The query is passed to the cache unchanged; the matching rules are applied there.
		List<Group> loadGroups = meCache.loadGroupsByQuery(query);
		for (Group group : loadGroups) {
			projGroups.add(new RaveGroupImpl(group));
		}
		return projGroups;
	}

	/**
	 * Find all pending group applications for the current user in the persisted group
	 * application cache.
	 *
	 * @return a list of {@link RaveGroupApplication RaveGroupApplication}
	 *         instances of the current user, or an empty list if no instances
	 *         are found
	 */
	@Override
	public List<RaveGroupApplication> getMyApplications() {
		// Only pending applications of the current user are loaded.
		List<GroupApplication> groupApplication = MidaLor.getManager()
				.getMeManager().getCache()
				.loadMyPendingGroupApplications();
		ArrayList<RaveGroupApplication> projGroupApplications = new ArrayList<RaveGroupApplication>();
		for (GroupApplication groupApp : groupApplication) {
			projGroupApplications.add(new RaveGroupApplicationImpl(groupApp));
		}
		return projGroupApplications;
	}
	
	/**
	 * Get a list of all groups in which the user who is currently logged
	 * in is a group-member or above.
	 *
	 * @return A list of {@link RaveGroup RaveGroup} instances from the
	 *         persisted cache
	 */
	@Override
	public List<RaveGroup> getMyGroups() {
		assertInitialized();
		RaveMeCache meCache = MidaLor.getManager().getMeManager()
				.getCache();
		ArrayList<RaveGroup> projGroups = new ArrayList<RaveGroup>();
		// Limited to groups of the current user, as loaded by loadMyGroups.
		List<Group> loadGroups = meCache.loadMyGroups();
		for (Group group : loadGroups) {
			projGroups.add(new RaveGroupImpl(group));
		}
		return projGroups;
	}	
	
	/**
	 * Get a list of all groups in which the user who is currently logged
	 * in is a group-member or above, matching the given query.
	 *
	 * @param query the search query
	 * @return A list of {@link RaveGroup RaveGroup} instances from the
	 *         persisted cache
	 */
	@Override
	public List<RaveGroup> getMyGroupsByQuery(String query) {
		assertInitialized();
		RaveMeCache meCache = MidaLor.getManager().getMeManager()
				.getCache();
		ArrayList<RaveGroup> projGroups = new ArrayList<RaveGroup>();
		// Query matching happens in the cache, within the current user's groups.
		List<Group> loadGroups = meCache.loadMyGroupsByQuery(query);
		for (Group group : loadGroups) {
			projGroups.add(new RaveGroupImpl(group));
		}
		return projGroups;
	}
	
	/**
	 * Get all group invites for the current user in the persisted group invite cache.
	 *
	 * @return A list of {@link RaveGroupInvite RaveGroupInvite} instances of the current
	 *         user, or an empty list if no instances are found
	 */
	@Override
	public List<RaveGroupInvite> getMyInvites() {
		// Invites addressed to the current user, not to a given group.
		List<GroupInvite> groupInvite = MidaLor.getManager()
				.getMeManager().getCache()
				.loadMyGroupInvites();
		ArrayList<RaveGroupInvite> projUsers = new ArrayList<RaveGroupInvite>();
		for (GroupInvite user : groupInvite) {
			projUsers.add(new RaveGroupInviteImpl(user));
		}
		return projUsers;
	}
	
	/**
	 * Probe the Rave servers for the current group role for the given user.
	 *
	 * @param groupKey
	 *            the key of the group to which the user pertains
	 * @param raveId
	 *            the raveId of the user to check
	 * @param listener
	 *            {@link RaveUserInGroupListener RaveUserInGroupListener} implementation to receive the
	 *            callback methods
	 */
	@Override
	public void isUserInGroup(String groupKey, String raveId, final RaveUserInGroupListener listener) {
		assertInitialized();
		// A custom callback replaces the completion callback because the listener receives a
		// GroupRole, not just success or failure.
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(new IOperationManager.IOperationCallback() {
			@Override
			public void error(int errorCode, String errorMessage) {
				// On error the role is still reported, as NON_MEMBER, together with the exception.
				// Callers must check the exception before trusting the role.
				callSafely(TAG, listener, GroupRole.NON_MEMBER,
						RaveException.exception(errorCode, errorMessage));
			}

			@Override
			public void publishResult(int code, Object data) {
				// Any other result type is passed over, and in that case the listener is not
				// called.
				if(data instanceof GetIsUserInGroupResponseEntity.UserInGroupContainer) {
					GetIsUserInGroupResponseEntity.UserInGroupContainer checkedUser = (GetIsUserInGroupResponseEntity.UserInGroupContainer) data;
					// Only the exact string "true" counts as membership. For example, "TRUE" or
					// "1" gives NON_MEMBER. Only USER or NON_MEMBER is ever reported, so higher
					// roles are not told apart here.
					callSafely(TAG, listener, checkedUser.is_member.equals("true") ? GroupRole.USER : GroupRole.NON_MEMBER, null);
				}
			}
		});
		// Sent only after the callback above is installed.
		MidaLor.getManager().getGroupsApiManager()
				.getIsUserInGroup(groupKey, raveId);
		
	}

	/**
	 * Modify a group on the Rave server.
	 *
	 * @param groupKey       The key of the group to modify
	 * @param name           New display name of the group
	 * @param isPrivate      Denotes whether this group's membership should be private
	 * @param membersCanInvite
	 *                       Denotes whether other users may invite other users to be
	 *                       included in this group
	 * @param requiresApproval
	 *                       Denotes whether the owner/moderator of this group needs to
	 *                       approve each request to join as a user in the group
	 * @param listener the callback listener
	 */
	@Override
	public void modifyGroup(String groupKey, String name, boolean isPrivate,
			boolean membersCanInvite, boolean requiresApproval,
			RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// No description is passed. Only the name and the three flags are sent with the key.
		MidaLor.getManager().getGroupsApiManager()
				.modifyGroup(groupKey, name, isPrivate, membersCanInvite,
						requiresApproval);
	}
	
	/**
     * Reject an application for a user to join a group.
     * <p>
     * The given listener is notified when the application process is
     * finished.
     *
     * @param groupKey
     *            the key of the group to which the review is applying
     * @param applicantId
     *            the raveId of the user who applied to join the group
     * @param listener the callback listener
     */
	@Override
	public void rejectGroupApplication(String groupKey, String applicantId, 
			RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// The applicantId names the applicant, not the reviewer.
		MidaLor.getManager().getGroupsApiManager()
				.rejectGroupApplication(groupKey, applicantId);
	}
	
	/**
	 * Reject an invite to a group.
	 * <p>
	 * The given listener is notified when the invite rejection process is
	 * finished.
	 *
	 * @param groupKey
	 *            the key of the group to which the invite pertains
	 * @param listener the callback listener
	 */
	@Override
	public void rejectGroupInvite(String groupKey, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Only the group key is sent; the rejecting user is not passed.
		MidaLor.getManager().getGroupsApiManager()
				.rejectGroupInvite(groupKey);
	}
	
	/**
	 * Revoke an application for a user to join a group.
	 *
	 * <p>
	 * The given listener is notified when the application process is
	 * finished.
	 *
	 * @param groupKey
	 *            the key of the group to which the review is applying
	 * @param listener the callback listener
	 */
	@Override
	public void revokeGroupApplication(String groupKey, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// The application revoked is always the current user's own, so a logged-in user is
		// required as in createGroupApplication.
		MidaLor
				.getManager()
				.getGroupsApiManager()
				.revokeGroupApplication(groupKey,
						MidaLor.getCurrentUser().getRaveId());
	}
	
	/**
	 * Revoke a previously-sent invitation to join a group.
	 *
	 * <p>
	 * The given listener is notified when the revoke process is finished.
	 *
	 * @param groupKey
	 *            the key of the group to which the review is applying
	 * @param raveId
	 *            the raveId of the user to whom the invitation was sent
	 * @param listener the callback listener
	 */
	@Override
	public void revokeGroupInvite(String groupKey, String raveId, 
			RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// The raveId is the user who received the invite.
		MidaLor.getManager().getGroupsApiManager()
				.revokeGroupInvite(groupKey, raveId);
	}
	
	/**
	 * Revoke a user's membership to a group.
	 *
	 * @param groupKey
	 *            the key of the group to which the review is applying
	 * @param raveId
	 *            the raveId of the user to booted from group
	 * @param listener the callback listener
	 */
	@Override
	public void revokeGroupMembership(String groupKey, String raveId, 
			RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// The raveId is the member being removed, which may differ from the current user.
		MidaLor.getManager().getGroupsApiManager()
				.revokeGroupMembership(groupKey, raveId);
	}
	
	/**
	 * Unblock a user from a group.
	 *
	 * @param groupKey
	 *            the key of the group to which the review is applying
	 * @param raveId
	 *            the raveId of the user who is blocked from group
	 * @param listener the callback listener
	 */
	@Override
	public void unblockUserFromGroup(String groupKey, String raveId, 
			RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// The raveId is the user currently blocked.
		MidaLor.getManager().getGroupsApiManager()
				.unblockUserFromGroup(groupKey, raveId);
	}

	/**
	 * Update the persisted record of the group with the given key from the Rave server.
	 *
	 * @param groupKey
	 *            the key of the group to refresh
	 * @param listener the callback listener
	 */
	@Override
	public void updateGroup(String groupKey, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Sends the fetch and reports completion only. Read the refreshed record afterwards with
		// getGroup(groupKey).
		MidaLor.getManager().getGroupsApiManager()
				.getGroup(groupKey);
	}
	
	/**
	 * Update persisted records of all group applications pertaining to the given group key from the Rave server.
	 *
	 * @param groupKey
	 *            the key of the group for which to refresh all applications
	 * @param listener the callback listener
	 */
	@Override
	public void updateGroupApplications(String groupKey, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Results are read afterwards with getGroupApplications(groupKey).
		MidaLor.getManager().getGroupsApiManager().getGroupApplications(
				groupKey);
	}
	
	/**
	 * Update persisted records of all blocked users pertaining to the given group key from the Rave server.
	 *
	 * @param groupKey
	 *            the key of the group for which to refresh all blocked users
	 * @param listener the callback listener
	 */
	@Override
	public void updateGroupBlockedUsers(String groupKey, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Results are read afterwards with getGroupBlockedUsers(groupKey).
		MidaLor.getManager().getGroupsApiManager().getGroupBlockedUsers(
				groupKey);
	}

	/**
	 * Update persisted records of all invitations pertaining to the given group key from the Rave server.
	 *
	 * @param groupKey
	 *            the key of the group for which to refresh all invitations
	 * @param listener the callback listener
	 */
	@Override
	public void updateGroupInvites(String groupKey, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Results are read afterwards with getGroupInvites(groupKey).
		MidaLor.getManager().getGroupsApiManager().getGroupInvites(
				groupKey);
	}

	/**
	 * Update the persisted record of the group member with the given raveId from the Rave server.
	 *
	 * @param groupKey
	 *            the key of the group to which the user pertains
	 * @param raveId
	 *            the raveId of the group_member to refresh
	 * @param listener the callback listener
	 */
	@Override
	public void updateGroupMember(String groupKey, String raveId, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Results are read afterwards with getGroupMember(groupKey, raveId).
		MidaLor.getManager().getGroupsApiManager().getGroupMember(groupKey,
				raveId);
	}
	
	/**
	 * Update persisted records of all users pertaining to the given group key from the Rave server.
	 *
	 * @param groupKey
	 *            the key of the group for which to refresh all users
	 * @param listener the callback listener
	 */
	@Override
	public void updateGroupMembers(String groupKey, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Results are read afterwards with getGroupMembers(groupKey).
		MidaLor.getManager().getGroupsApiManager().getGroupMembers(
				groupKey);
	}

	/**
	 * Get an updated list of all groups from the Rave server.
	 *
	 * @param listener the callback listener
	 */
	@Override
	public void updateGroups(RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Results are read afterwards with getGroups().
		MidaLor.getManager().getGroupsApiManager().getGroups();
	}
	
	/**
	 * Get an updated list of all groups matching the given query.
	 *
	 * @param query the search query
	 * @param listener the callback listener
	 */
	@Override
	public void updateGroupsByQuery(String query, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Results are read afterwards with getGroupsByQuery(query).
		MidaLor.getManager().getGroupsApiManager()
				.getGroupsByQuery(query);
	}

	/**
	 * Get an updated list of all group applications for the current user from the API server.
	 *
	 * @param listener the callback listener
	 */
	@Override
	public void updateMyApplications(RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Results are read afterwards with getMyApplications().
		MidaLor.getManager().getGroupsApiManager().getMyApplications();
	}
	
	/**
	 * Get an updated list of all groups belonging to the user who is currently
	 * logged in.
	 *
	 * @param listener the callback listener
	 */
	@Override
	public void updateMyGroups(RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Results are read afterwards with getMyGroups().
		MidaLor.getManager().getGroupsApiManager().getMyGroups();
	}
	
	/**
	 * Get an updated list of all groups belonging to the logged in user that match the given query.
	 *
	 * @param query the search query
	 * @param listener the callback listener
	 */
	@Override
	public void updateMyGroupsByQuery(String query, RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Results are read afterwards with getMyGroupsByQuery(query).
		MidaLor.getManager().getGroupsApiManager()
				.getMyGroupsByQuery(query);
	}
	
	/**
	 * Get an updated list of all group invites for the current user from the API server.
	 *
	 * @param listener the callback listener
	 */
	@Override
	public void updateMyInvites(RaveCompletionListener listener) {
		assertInitialized();
		MidaLor.getManager().getGroupsApiManager().setOperationCallback(
				createCompletionCallback(TAG, listener));
		// Results are read afterwards with getMyInvites().
		MidaLor.getManager().getGroupsApiManager().getMyInvites();
	}
}
