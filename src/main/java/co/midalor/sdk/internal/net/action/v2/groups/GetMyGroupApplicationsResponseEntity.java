package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupApplication;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * The current user's own applications to groups. JSON: {"data":[GroupApplication, ...]}.
 */
public class GetMyGroupApplicationsResponseEntity extends BaseResponseEntity<List<GroupApplication>> {
}
