/*
 * Turns each group operation of the SDK into a network action object and starts it. Every public
 * method builds a fresh action, sets its path parts (group key, user id) and, for writes, a
 * request body through an entity builder, then passes it to the inherited initAction and returns
 * that call's int result. The constructor hands the callback Handler and action controller to
 * AbsApiController. This class keeps no state of its own beyond a constant, so its methods can be
 * called in any order. Path parts must be set before initAction, because each action's getPath
 * reads those fields.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import android.os.Handler;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupsApiController extends AbsApiController<IGroupsApiResponseProcessor> implements IGroupsApiController {
	
	private static final String PATH_SEGMENT = "";
	
	public GroupsApiController(Handler callbackHandler, IActionController actionController) {
		super(callbackHandler, actionController, PATH_SEGMENT);
	}

	/**
	 * Returns -1 for any action passed in, without looking at it.
	 */
	@Override
	public int getScheduledActionId(IAction<?> action) {
		return -1;
	}


	@Override
	public int getGroup(String key) {
		GetGroup action = new GetGroup();
		action.setKey(key);
		
		return initAction(action);
	}

	@Override
	public int getGroups() {
		GetGroups action = new GetGroups();
		
		return initAction(action);
	}

	@Override
	public int getMyGroups() {
		GetMyGroups action = new GetMyGroups();
		
		return initAction(action);
	}

	/**
	 * The search text is not set through a setter. It travels as the only "query" entry of a map
	 * given to prepareAction, which is why the map is sized for one entry.
	 */
	@Override
	public int getGroupsByQuery(String query) {
		GetGroupsByQuery action = new GetGroupsByQuery();
        Map<String, String> paramsMap = new HashMap<String, String>(1);
        paramsMap.put("query", query);
        action.prepareAction(paramsMap);
		
		return initAction(action);
	}

	/**
	 * Built like getGroupsByQuery, but on GetMyGroupsByQuery.
	 */
	@Override
	public int getMyGroupsByQuery(String query) {
		GetMyGroupsByQuery action = new GetMyGroupsByQuery();
        Map<String, String> paramsMap = new HashMap<String, String>(1);
        paramsMap.put("query", query);
        action.prepareAction(paramsMap);
		
		return initAction(action);
	}

	/**
	 * The group key and the user key are the two path parts the action needs.
	 */
	@Override
	public int getIsUserInGroup(String groupKey, String userKey) {
		GetIsUserInGroup action = new GetIsUserInGroup();
		action.setKey(groupKey);
		action.setUuid(userKey);
		
		return initAction(action);
	}

	@Override
	public int getGroupMembers(String groupKey) {
		GetGroupMembers action = new GetGroupMembers();
		action.setKey(groupKey);
		
		return initAction(action);
	}

	@Override
	public int getGroupMember(String key, String uuid) {
		GetGroupMember action = new GetGroupMember();
		action.setKey(key);
		action.setUuid(uuid);
		
		return initAction(action);
	}

	/**
	 * The five settings go into a CreateGroupEntityBuilder and become the request body through
	 * initEntity. Here the key is only in the body and is not set on the action.
	 */
	@Override
	public int createGroup(String key, String displayName, boolean isPrivate,
			boolean isVisible, boolean isClosed) {
		CreateGroup action = new CreateGroup();
		CreateGroup.CreateGroupEntityBuilder entityBuilder = new CreateGroup.CreateGroupEntityBuilder();
		entityBuilder.setKey(key);
		entityBuilder.setDisplayName(displayName);
		entityBuilder.setIsPrivate(isPrivate);
		entityBuilder.setIsVisible(isVisible);
		entityBuilder.setIsClosed(isClosed);
		action.initEntity(entityBuilder);
		
		return initAction(action);
	}

	/**
	 * Reuses CreateGroup's entity builder, so a modify sends the same five fields as a create. The
	 * key is set twice: on the action for its path, groups/<key>, and again inside the body.
	 */
	@Override
	public int modifyGroup(String key, String displayName, boolean isPrivate,
			boolean isVisible, boolean isClosed) {
		ModifyGroup action = new ModifyGroup();
		action.setKey(key);
		CreateGroup.CreateGroupEntityBuilder entityBuilder = new CreateGroup.CreateGroupEntityBuilder();
		entityBuilder.setKey(key);
		entityBuilder.setDisplayName(displayName);
		entityBuilder.setIsPrivate(isPrivate);
		entityBuilder.setIsVisible(isVisible);
		entityBuilder.setIsClosed(isClosed);
		action.initEntity(entityBuilder);
		
		return initAction(action);
	}

	@Override
	public int deleteGroup(String key) {
		DeleteGroup action = new DeleteGroup();
		action.setKey(key);
		
		return initAction(action);
	}

	@Override
	public int getMyInvites() {
		GetMyGroupInvites action = new GetMyGroupInvites();
		
		return initAction(action);
	}


	@Override
	public int createGroupInvite(String groupKey, String uuid) {
		CreateGroupInvite action = new CreateGroupInvite();
		action.setKey(groupKey);
		action.setUuid(uuid);
		
		return initAction(action);
	}

	@Override
	public int getGroupInvites(String groupKey) {
		GetGroupJoinInvites action = new GetGroupJoinInvites();
		action.setKey(groupKey);
		
		return initAction(action);
	}

	/**
	 * Only the group key is set on this action; no user id is passed.
	 */
	@Override
	public int acceptGroupInvite(String groupKey) {
		AcceptGroupInvite action = new AcceptGroupInvite();
		action.setKey(groupKey);
		
		return initAction(action);
	}

	/**
	 * Builds a RevokeGroupInvite whose user id is read from MidaLor.getCurrentUser().getRaveId()
	 * at call time. For group "g1" and current user "u9" this sends a DELETE to
	 * groups/g1/invites/u9, the same request revokeGroupInvite("g1", "u9") would send.
	 */
	@Override
	public int rejectGroupInvite(String groupKey) {
		RevokeGroupInvite action = new RevokeGroupInvite();
		action.setKey(groupKey);
		action.setUuid(MidaLor.getCurrentUser().getRaveId());
		
		return initAction(action);
	}

	@Override
	public int revokeGroupInvite(String groupKey, String uuid) {
		RevokeGroupInvite action = new RevokeGroupInvite();
		action.setKey(groupKey);
		action.setUuid(uuid);
		
		return initAction(action);
	}

	@Override
	public int getGroupApplications(String groupKey) {
		GetGroupApplications action = new GetGroupApplications();
		action.setKey(groupKey);
		
		return initAction(action);
	}

	@Override
	public int getMyApplications() {
		GetMyGroupApplications action = new GetMyGroupApplications();
		
		return initAction(action);
	}

	@Override
	public int createGroupApplication(String key, String contact) {
		CreateGroupApplication action = new CreateGroupApplication();
		action.setKey(key);
		
		return initAction(action);
	}

	@Override
	public int acceptGroupApplication(String groupKey, String uuid) {
		AcceptGroupApplication action = new AcceptGroupApplication();
		action.setKey(groupKey);
		action.setUuid(uuid);
		
		return initAction(action);
	}

	@Override
	public int rejectGroupApplication(String groupKey, String uuid) {
		RejectGroupApplication action = new RejectGroupApplication();
		action.setKey(groupKey);
		action.setUuid(uuid);
		
		return initAction(action);
	}

	@Override
	public int revokeGroupApplication(String groupKey, String uuid) {
		RevokeGroupApplication action = new RevokeGroupApplication();
		action.setKey(groupKey);
		action.setUuid(uuid);
		
		return initAction(action);
	}

	@Override
	public int removeGroupMember(String key, String uuid) {
		RemoveGroupMember action = new RemoveGroupMember();
		action.setKey(key);
		action.setUuid(uuid);
		
		return initAction(action);
	}

	/**
	 * This action takes its key through setGroupKey rather than setKey. The role is the only field
	 * of the body; it is built with ChangeGroupRoleEntityBuilder and attached through initEntity
	 * after the path parts are set.
	 */
	@Override
	public int changeGroupMemberRole(String key, String uuid, GroupRole role) {
		ChangeGroupMemberRole action = new ChangeGroupMemberRole();
		ChangeGroupMemberRole.ChangeGroupRoleEntityBuilder entityBuilder = new ChangeGroupMemberRole.ChangeGroupRoleEntityBuilder();
		action.setGroupKey(key);
		action.setUuid(uuid);
		entityBuilder.setRole(role);
		action.initEntity(entityBuilder);
		
		return initAction(action);
	}

	@Override
	public int getGroupBlockedUsers(String key) {
		GetGroupBlockedUsers action = new GetGroupBlockedUsers();
		action.setKey(key);
		
		return initAction(action);
	}

	/**
	 * The block body holds a list of users. Here it is always a one-element list containing uuid,
	 * while the key goes on the action for the path.
	 */
	@Override
	public int createGroupUserBlock(String key, String uuid) {
		CreateGroupUserBlock action = new CreateGroupUserBlock();
		action.setKey(key);
		CreateGroupUserBlock.CreateGroupMemberBlockEntityBuilder entityBuilder = new CreateGroupUserBlock.CreateGroupMemberBlockEntityBuilder();
		ArrayList<String> users = new ArrayList<String>();
		users.add(uuid);
		entityBuilder.setUsers(users);
		action.initEntity(entityBuilder);
		
		return initAction(action);
	}

	/**
	 * Sends the same one-user list body as createGroupUserBlock, built with CreateGroupUserBlock's
	 * builder. It goes through RevokeGroupUserBlock, a DELETE on groups/<key>/blocked, so the user
	 * to unblock is named in the body, not the path.
	 */
	@Override
	public int revokeGroupUserBlock(String key, String uuid) {
		RevokeGroupUserBlock action = new RevokeGroupUserBlock();
		action.setKey(key);
		CreateGroupUserBlock.CreateGroupMemberBlockEntityBuilder entityBuilder = new CreateGroupUserBlock.CreateGroupMemberBlockEntityBuilder();
		ArrayList<String> users = new ArrayList<String>();
		users.add(uuid);
		entityBuilder.setUsers(users);
		action.initEntity(entityBuilder);
		
		return initAction(action);
	}

}
