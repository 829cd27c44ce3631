package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Names of the identity providers linked to the current user. JSON: {"data":["facebook", ...]}.
 */
public class GetIdentitiesResponseEntity extends BaseResponseEntity<List<String>> {
}
