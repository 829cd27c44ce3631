package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupApplication;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Applications to join one group. JSON: {"data":[GroupApplication, ...]}.
 */
public class GetGroupApplicationsResponseEntity extends BaseResponseEntity<List<GroupApplication>> {
}
