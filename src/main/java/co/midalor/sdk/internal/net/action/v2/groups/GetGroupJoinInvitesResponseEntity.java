package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupInvite;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Invites sent for one group. JSON: {"data":[GroupInvite, ...]}.
 */
public class GetGroupJoinInvitesResponseEntity extends BaseResponseEntity<List<GroupInvite>> {
}
