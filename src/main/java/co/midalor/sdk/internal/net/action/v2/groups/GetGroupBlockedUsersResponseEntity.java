package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupMemberBlock;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Users blocked from one group. JSON: {"data":[GroupMemberBlock, ...]}.
 */
public class GetGroupBlockedUsersResponseEntity extends BaseResponseEntity<List<GroupMemberBlock>> {
}
