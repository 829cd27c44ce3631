package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Gift requests the current user has received. JSON: {"data":[GiftRequest, ...]}.
 */
public class GetGiftRequestsResponseEntity extends BaseResponseEntity<List<GiftRequest>> {
}
