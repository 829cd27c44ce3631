/*
 * Callback contract for the group actions: an implementation receives one call per finished
 * action, with the answer typed as that action's response entity, and gets Error for a failure.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import android.os.Bundle;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

/**
 * Receives the answers of the group actions. Each method is named after the action class whose
 * answer it takes; where a Bundle is passed, it holds that action under "ACTION_PARAM".
 */
public interface IGroupsApiResponseProcessor {

    /**
     * Accepting, rejecting, revoking, creating invites, applications and blocks, role changes and
     * member removal all receive the untyped BaseResponseEntity and no Bundle.
     */
    void AcceptGroupApplication(BaseResponseEntity baseResponseEntity);

    void AcceptGroupInvite(BaseResponseEntity baseResponseEntity);

    void ChangeGroupMemberRole(BaseResponseEntity baseResponseEntity);

    /**
     * Creation answers with the group itself, in the same entity type that GetGroup and
     * ModifyGroup receive.
     */
    void CreateGroup(GetGroupResponseEntity getGroupResponseEntity);

    void CreateGroupApplication(BaseResponseEntity baseResponseEntity);

    void CreateGroupInvite(BaseResponseEntity baseResponseEntity);

    void CreateGroupUserBlock(BaseResponseEntity baseResponseEntity);

    /**
     * Of the write actions, only deletion also receives a Bundle.
     */
    void DeleteGroup(BaseResponseEntity baseResponseEntity, Bundle optParameters);

    /** Any failed group action. */
    void Error(ErrorEntity errorEntity);

    void GetGroup(GetGroupResponseEntity getGroupResponseEntity);

    void GetGroupApplications(GetGroupApplicationsResponseEntity entity, Bundle optParameters);

    void GetGroupBlockedUsers(GetGroupBlockedUsersResponseEntity entity, Bundle optParameters);

    void GetGroupJoinInvites(GetGroupJoinInvitesResponseEntity entity, Bundle optParameters);

    void GetGroupMember(GetGroupMemberResponseEntity entity, Bundle optParameters);

    void GetGroupMembers(GetGroupMembersResponseEntity entity, Bundle optParameters);

    /**
     * GetGroups, GetGroupsByQuery, GetMyGroups and GetMyGroupsByQuery all receive
     * GetGroupsResponseEntity, the class that GetMyGroups and GetMyGroupsByQuery pass to their
     * constructors.
     */
    void GetGroups(GetGroupsResponseEntity getGroupsResponseEntity);

    void GetGroupsByQuery(GetGroupsResponseEntity getGroupsResponseEntity);

    /**
     * The answer holds only the is_member string, so which group and user were checked has to come
     * from the action in the Bundle.
     */
    void GetIsUserInGroup(GetIsUserInGroupResponseEntity entity, Bundle optParameters);

    void GetMyGroupApplications(GetMyGroupApplicationsResponseEntity entity, Bundle optParameters);

    /**
     * Unlike GetMyGroupApplications, the invites callback receives no Bundle.
     */
    void GetMyGroupInvites(GetMyGroupInvitesResponseEntity entity);

    void GetMyGroups(GetGroupsResponseEntity getGroupsResponseEntity);

    void GetMyGroupsByQuery(GetGroupsResponseEntity getGroupsResponseEntity);

    void ModifyGroup(GetGroupResponseEntity getGroupResponseEntity);

    void RejectGroupApplication(BaseResponseEntity baseResponseEntity);

    void RejectGroupInvite(BaseResponseEntity baseResponseEntity);

    void RemoveGroupMember(BaseResponseEntity baseResponseEntity);

    void RevokeGroupApplication(BaseResponseEntity baseResponseEntity);

    void RevokeGroupInvite(BaseResponseEntity baseResponseEntity);

    void RevokeGroupUserBlock(BaseResponseEntity baseResponseEntity);
}
