package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Number of gifts waiting for the current user. JSON: {"data":3}.
 */
public class GetGiftsCountResponseEntity extends BaseResponseEntity<Integer> {
}
