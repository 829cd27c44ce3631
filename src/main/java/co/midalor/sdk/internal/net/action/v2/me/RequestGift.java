package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GiftRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * POST "me/gifts/requests" with body {"gift":..,"app_gift_id":..,"recipients":[..]}: asks the
 * recipients for a gift.
 */
public class RequestGift extends AbsNetworkAction<GiftRequestEntity> {
    private static final String PATH = "gifts/requests";

    public RequestGift() {
        super(PATH, ActionMethod.POST, BaseResponseEntity.class);
    }

    public RequestGift(String gift, String appGiftId, List<String> recipients) {
        this();
        final GiftRequestEntity entity = new GiftRequestEntity();
        entity.gift = gift;
        entity.app_gift_id = appGiftId;
        entity.recipients = recipients;
        initEntity(new IAction.RequestEntityBuilder<GiftRequestEntity>() {
            @Override
            public GiftRequestEntity initRequestEntityBuilder() {
                return entity;
            }
        });
    }
}
