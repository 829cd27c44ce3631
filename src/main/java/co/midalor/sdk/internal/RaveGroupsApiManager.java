/*
 * Sends group requests to the server and handles their responses. Each public request method near
 * the end fetches the GroupsApiController from the session mediator and forwards its arguments to
 * it. Replies come back through GroupResponseProcessor, which first writes any returned group data
 * into the RaveMeCache and then publishes the data. The cache is built once in the constructor,
 * and every processor instance shares it through the enclosing manager. Every result is published
 * under the same operation id, DEF_OP_ID, and every error is published with the server's code and
 * message.
 */
package co.midalor.sdk.internal;

import android.os.Bundle;

import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupApplicationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupBlockedUsersResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupJoinInvitesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMemberResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMembersResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetIsUserInGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetMyGroupApplicationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetMyGroupInvitesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;
import co.midalor.sdk.internal.net.action.v2.groups.GroupsApiController;
import co.midalor.sdk.internal.net.action.v2.groups.IGroupsApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.List;

/**
 * The two type arguments tie this manager to its response callback type and its controller type,
 * which is why getApiController and getResponseProcessor must return exactly these types.
 */
public class RaveGroupsApiManager extends RaveBaseManager<IGroupsApiResponseProcessor, GroupsApiController> {

	private static final String TAG = "RaveGroupsApiManager";
	/**
	 * Every publishOperationResult call in this class passes this value, so the id alone cannot
	 * tell one operation's result from another's.
	 */
	private static final int DEF_OP_ID = -1;
	
	/**
	 * This cache is shared by the manager and by every GroupResponseProcessor it creates, because
	 * the processor is a non-static inner class.
	 */
	private RaveMeCache cache;
	
	public RaveGroupsApiManager(RaveSessionMediator mediator) {
		super(mediator);
		// The cache is built from the same mediator as the manager, so both work with the same
		// session.
		cache = new RaveMeCache(mediator);
	}
	
	@Override
	public Class<GroupsApiController> getApiController() {
		// Returns the class token rather than an instance; the request methods below use the same
		// token to look up the live controller through mMediator.
		return GroupsApiController.class;
	}
	
	@Override
	public IGroupsApiResponseProcessor getResponseProcessor() {
		// Each call returns a new processor. Any instance still writes into this manager's single
		// cache and publishes through this manager.
		return new GroupResponseProcessor();
	}
	
	public RaveMeCache getCache() {
		return cache;
	}
	
	/**
	 * Handlers that receive group data save it to the cache before publishing it, so a listener
	 * that reads the cache when notified already sees the new data. Handlers for plain
	 * acknowledgements (accept, reject, revoke, block, remove) publish the data without touching
	 * the cache.
	 */
	public class GroupResponseProcessor implements IGroupsApiResponseProcessor {
		@Override
		public void AcceptGroupApplication(
				BaseResponseEntity baseResponseEntity) {
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void AcceptGroupInvite(BaseResponseEntity baseResponseEntity) {
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void ChangeGroupMemberRole(
				BaseResponseEntity baseResponseEntity) {
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void CreateGroup(GetGroupResponseEntity getGroupResponseEntity) {
			// A new group is cached the same way as one fetched by GetGroup or changed by
			// ModifyGroup.
			cache.saveGroup(getGroupResponseEntity.getData().getGroup());
			publishOperationResult(DEF_OP_ID, getGroupResponseEntity.getData());
		}

		@Override
		public void CreateGroupApplication(
				BaseResponseEntity baseResponseEntity) {
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void CreateGroupInvite(BaseResponseEntity baseResponseEntity) {
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void CreateGroupUserBlock(BaseResponseEntity baseResponseEntity) {
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void DeleteGroup(BaseResponseEntity baseResponseEntity,
				Bundle optParameters) {
			// ACTION_PARAM holds whatever value was attached to the request's options. It is
			// passed to the cache untyped, and the cache uses it to decide which entry to drop.
			// optParameters is used without a null check, so a response with no bundle throws here
			// before anything is published.
			Object actionParam = optParameters.get(AbsApiController.ACTION_PARAM);			
			cache.deleteGroup(actionParam);			
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void Error(ErrorEntity errorEntity) {
			// The nested error object is used without a null check, so an ErrorEntity without one
			// throws instead of being published.
			publishError(errorEntity.getError().getCode(), errorEntity.getError().getMessage());
		}

		@Override
		public void GetGroup(GetGroupResponseEntity getGroupResponseEntity) {
			cache.saveGroup(getGroupResponseEntity.getData().getGroup());
			publishOperationResult(DEF_OP_ID, getGroupResponseEntity.getData());
		}

		@Override
		public void GetGroupApplications(
				GetGroupApplicationsResponseEntity getGroupApplicationsResponseEntity, Bundle optParameters) {
			// The list is stored in the cache under the request's ACTION_PARAM, so the cache can
			// tell which request it belongs to. The same pattern is used for blocked users, join
			// invites and members below.
			Object actionParam = optParameters.get(AbsApiController.ACTION_PARAM);	
			cache.saveGroupApplications(getGroupApplicationsResponseEntity.getData(), actionParam);
			publishOperationResult(DEF_OP_ID, getGroupApplicationsResponseEntity.getData());
		}

		@Override
		public void GetGroupBlockedUsers(
				GetGroupBlockedUsersResponseEntity getGroupBlockedUsersResponseEntity, Bundle optParameters) {
			Object actionParam = optParameters.get(AbsApiController.ACTION_PARAM);	
			cache.saveGroupMemberBlocks(getGroupBlockedUsersResponseEntity.getData(), actionParam);
			publishOperationResult(DEF_OP_ID, getGroupBlockedUsersResponseEntity.getData());
		}

		@Override
		public void GetGroupJoinInvites(
				GetGroupJoinInvitesResponseEntity getGroupJoinInvitesResponseEntity, Bundle optParameters) {
			Object actionParam = optParameters.get(AbsApiController.ACTION_PARAM);	
			cache.saveGroupJoinInvites(getGroupJoinInvitesResponseEntity.getData(), actionParam);
			publishOperationResult(DEF_OP_ID, getGroupJoinInvitesResponseEntity.getData());
		}

		@Override
		public void GetGroupMember(
				GetGroupMemberResponseEntity getGroupMemberResponseEntity, Bundle optParameters) {
			Object actionParam = optParameters.get(AbsApiController.ACTION_PARAM);	
			// Only the user part of the response is cached, but the whole data object is
			// published.
			cache.saveGroupMember(getGroupMemberResponseEntity.getData().getUser(), actionParam);
			publishOperationResult(DEF_OP_ID, getGroupMemberResponseEntity.getData());
		}

		@Override
		public void GetGroupMembers(
				GetGroupMembersResponseEntity getGroupMembersResponseEntity, Bundle optParameters) {
			Object actionParam = optParameters.get(AbsApiController.ACTION_PARAM);	
			cache.saveGroupMembers(getGroupMembersResponseEntity.getData(), actionParam);
			publishOperationResult(DEF_OP_ID, getGroupMembersResponseEntity.getData());
		}

		@Override
		public void GetGroups(GetGroupsResponseEntity getGroupsResponseEntity) {
			// The false flag is the only difference from GetGroupsByQuery, which passes true for
			// the same kind of response.
			cache.saveGroups(getGroupsResponseEntity.getData(), false);
			publishOperationResult(DEF_OP_ID, getGroupsResponseEntity.getData());
		}

		@Override
		public void GetGroupsByQuery(
				GetGroupsResponseEntity getGroupsResponseEntity) {
			cache.saveGroups(getGroupsResponseEntity.getData(), true);
			publishOperationResult(DEF_OP_ID, getGroupsResponseEntity.getData());
		}

		@Override
		public void GetIsUserInGroup(
				GetIsUserInGroupResponseEntity getIsUserInGroupResponseEntity, Bundle optParameters) {
			// Membership checks are published without caching, and the options bundle is ignored.
			publishOperationResult(DEF_OP_ID, getIsUserInGroupResponseEntity.getData());
		}

		@Override
		public void GetMyGroupApplications(
				GetMyGroupApplicationsResponseEntity getMyGroupApplicationsResponseEntity, Bundle optParameters) {
			// Unlike the per-group list handlers, this one takes no key from optParameters,
			// because the cache call takes only the data.
			cache.saveMyGroupApplications(getMyGroupApplicationsResponseEntity.getData());
			publishOperationResult(DEF_OP_ID, getMyGroupApplicationsResponseEntity.getData());
		}

		@Override
		public void GetMyGroupInvites(
				GetMyGroupInvitesResponseEntity getMyGroupInvitesResponseEntity) {
			cache.saveMyGroupInvites(getMyGroupInvitesResponseEntity.getData());
			publishOperationResult(DEF_OP_ID, getMyGroupInvitesResponseEntity.getData());
		}

		@Override
		public void GetMyGroups(GetGroupsResponseEntity getGroupsResponseEntity) {
			// The flag here is false; GetMyGroupsByQuery passes true, and that is the only
			// difference between the two handlers.
			cache.saveMyGroups(getGroupsResponseEntity.getData(), false);
			publishOperationResult(DEF_OP_ID, getGroupsResponseEntity.getData());
		}

		@Override
		public void GetMyGroupsByQuery(GetGroupsResponseEntity getGroupsResponseEntity) {
			cache.saveMyGroups(getGroupsResponseEntity.getData(), true);
			publishOperationResult(DEF_OP_ID, getGroupsResponseEntity.getData());
		}

		@Override
		public void ModifyGroup(GetGroupResponseEntity getGroupResponseEntity) {
			// A changed group replaces its cached copy just as a fetched group does, and the cache
			// is written before the result is published.
			cache.saveGroup(getGroupResponseEntity.getData().getGroup());
			publishOperationResult(DEF_OP_ID, getGroupResponseEntity.getData());
		}

		@Override
		public void RejectGroupApplication(
				BaseResponseEntity baseResponseEntity) {
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void RejectGroupInvite(BaseResponseEntity baseResponseEntity) {
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void RemoveGroupMember(BaseResponseEntity baseResponseEntity) {
			// A removed member is not taken out of the cache here; only the acknowledgement data
			// is published.
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void RevokeGroupApplication(
				BaseResponseEntity baseResponseEntity) {
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void RevokeGroupInvite(BaseResponseEntity baseResponseEntity) {
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}

		@Override
		public void RevokeGroupUserBlock(BaseResponseEntity baseResponseEntity) {
			publishOperationResult(DEF_OP_ID, baseResponseEntity.getData());
		}
	}

	//#region Controller Group
//------------------------ GroupsApiController ------------------------
	public void acceptGroupApplication(String userId, String groupId){
		// Each request method returns nothing. The outcome arrives later through the matching
		// GroupResponseProcessor callback, or through Error.
		mMediator.getApiController(GroupsApiController.class).acceptGroupApplication(userId, groupId);
	}
	public void acceptGroupInvite(String groupId){
		mMediator.getApiController(GroupsApiController.class).acceptGroupInvite(groupId);
	}
	/**
	 * Blocking is sent as createGroupUserBlock, so its reply arrives in CreateGroupUserBlock.
	 */
	public void blockUserFromGroup(String userId, String groupId){
		mMediator.getApiController(GroupsApiController.class).createGroupUserBlock(userId, groupId);
	}
	public void unblockUserFromGroup(String userId, String groupId){
		// Unblocking is sent as revokeGroupUserBlock, so its reply arrives in
		// RevokeGroupUserBlock.
		mMediator.getApiController(GroupsApiController.class).revokeGroupUserBlock(userId, groupId);
	}		
	public void changeGroupMemberRole(String userId, String groupId, GroupRole role){
		mMediator.getApiController(GroupsApiController.class).changeGroupMemberRole(userId, groupId, role);
	}
	/**
	 * The three booleans are passed on unchanged. The reply arrives in CreateGroup, which caches
	 * the new group.
	 */
	public void createGroup(String name, String description, boolean isDelisted, boolean allowAllUsersToIssueInvitations, boolean isGroupJoinRequestRequired){
		mMediator.getApiController(GroupsApiController.class).createGroup(name, description, isDelisted, allowAllUsersToIssueInvitations, isGroupJoinRequestRequired);
	}
	public void createGroupApplication(String groupId, String message){
		mMediator.getApiController(GroupsApiController.class).createGroupApplication(groupId, message);
	}
	public void createGroupInvite(String groupId, String email){
		mMediator.getApiController(GroupsApiController.class).createGroupInvite(groupId, email);
	}
	public void deleteGroup(String groupId){
		// The cached group is not removed here; that happens only when DeleteGroup handles the
		// server's reply.
		mMediator.getApiController(GroupsApiController.class).deleteGroup(groupId);
	}
	public void getGroup(String groupId){
		mMediator.getApiController(GroupsApiController.class).getGroup(groupId);
	}
	public void getGroupApplications(String groupId){
		mMediator.getApiController(GroupsApiController.class).getGroupApplications(groupId);
	}
	public void getGroupBlockedUsers(String groupId){
		mMediator.getApiController(GroupsApiController.class).getGroupBlockedUsers(groupId);
	}
	public void getGroupInvites(String groupId){
		mMediator.getApiController(GroupsApiController.class).getGroupInvites(groupId);
	}
	public void getGroupMember(String userId, String groupId){
		mMediator.getApiController(GroupsApiController.class).getGroupMember(userId, groupId);
	}
	public void getGroupMembers(String groupId){
		mMediator.getApiController(GroupsApiController.class).getGroupMembers(groupId);
	}
	public void getGroups(){
		mMediator.getApiController(GroupsApiController.class).getGroups();
	}	
	public void getGroupsByQuery(String query){
		// The query result is later cached with the query flag set, through GetGroupsByQuery.
		mMediator.getApiController(GroupsApiController.class).getGroupsByQuery(query);
	}
	public void getIsUserInGroup(String userId, String groupId){
		mMediator.getApiController(GroupsApiController.class).getIsUserInGroup(userId, groupId);
	}
	public void getMyApplications(){
		mMediator.getApiController(GroupsApiController.class).getMyApplications();
	}
	public void getMyGroups(){
		mMediator.getApiController(GroupsApiController.class).getMyGroups();
	}
	public void getMyGroupsByQuery(String query){
		mMediator.getApiController(GroupsApiController.class).getMyGroupsByQuery(query);
	}
	public void getMyInvites(){
		mMediator.getApiController(GroupsApiController.class).getMyInvites();
	}
	public void modifyGroup(String groupId, String name, boolean isDelisted, boolean allowAllUsersToIssueInvitations, boolean isGroupJoinRequestRequired){
		// Unlike createGroup, this call takes no description, so only the name and the three flags
		// are sent.
		mMediator.getApiController(GroupsApiController.class).modifyGroup(groupId, name, isDelisted, allowAllUsersToIssueInvitations, isGroupJoinRequestRequired);
	}
	public void rejectGroupApplication(String userId, String groupId){
		mMediator.getApiController(GroupsApiController.class).rejectGroupApplication(userId, groupId);
	}
	public void rejectGroupInvite(String groupId){
		mMediator.getApiController(GroupsApiController.class).rejectGroupInvite(groupId);
	}
	public void revokeGroupMembership(String userId, String groupId){
		// Revoking membership is sent as removeGroupMember, so its reply arrives in
		// RemoveGroupMember.
		mMediator.getApiController(GroupsApiController.class).removeGroupMember(userId, groupId);
	}
	public void revokeGroupApplication(String userId, String groupId){
		mMediator.getApiController(GroupsApiController.class).revokeGroupApplication(userId, groupId);
	}
	public void revokeGroupInvite(String groupId, String inviteId){
		// The group id comes first here, then the invite id, whereas most methods in this class
		// take a user id first, so callers must keep the argument order.
		mMediator.getApiController(GroupsApiController.class).revokeGroupInvite(groupId, inviteId);
	}
//------------------------ /GroupsApiController ------------------------
	//#endregion Group

}
