package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * The current user after a change (PutMe, PostMeProfileImageUpload). JSON: {"data":{User}}.
 */
public class UserResponseEntity extends BaseResponseEntity<User> {
}
