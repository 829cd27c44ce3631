package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Facebook friends of the current user. JSON: {"data":[FacebookContact, ...]}.
 */
public class GetFacebookContactsResponseEntity extends BaseResponseEntity<List<FacebookContact>> {
}
