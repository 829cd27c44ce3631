package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Members of one group. JSON: {"data":[GroupMember, ...]}.
 */
public class GetGroupMembersResponseEntity extends BaseResponseEntity<List<GroupMember>> {
}
