package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Gifts the current user has received. JSON: {"data":[Gift, ...]}.
 */
public class GetGiftsResponseEntity extends BaseResponseEntity<List<Gift>> {
}
