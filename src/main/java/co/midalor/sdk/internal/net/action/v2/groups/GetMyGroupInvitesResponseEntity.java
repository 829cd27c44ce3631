package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupInvite;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Invites the current user has received. JSON: {"data":[GroupInvite, ...]}.
 */
public class GetMyGroupInvitesResponseEntity extends BaseResponseEntity<List<GroupInvite>> {
}
