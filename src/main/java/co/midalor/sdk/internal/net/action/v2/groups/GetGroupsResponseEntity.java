package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Groups returned by the group list and query actions. JSON: {"data":[Group, ...]}.
 */
public class GetGroupsResponseEntity extends BaseResponseEntity<List<Group>> {
}
