package co.midalor.sdk.internal.net.action.v2.users.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Answer of CheckUser. JSON: {"data":{"users":[User, ...]}}.
 */
public class CheckUserResponseEntity extends BaseResponseEntity<ContainerForUsersListEntity> {
}
