package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * A list of users (GetMeUsersByAppUuid). JSON: {"data":[User, ...]}.
 */
public class GetUsersResponseEntity extends BaseResponseEntity<List<User>> {
}
