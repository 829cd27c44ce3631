/*
 * Defines a POST action to "gifts/external" with a SendGiftExternalRequestEntity body and a
 * BaseResponseEntity answer; the three-argument constructor fills that body at once.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftExternalRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * POST "me/gifts/external" with body {"app_uuid":..,"gift_uuids":[..],"external_ids":[..]}:
 * sends gifts to contacts outside the network, named by their external ids.
 */
public class SendGiftExternal extends AbsNetworkAction<SendGiftExternalRequestEntity> {
    private static final String PATH = "gifts/external";

    public SendGiftExternal() {
        super(PATH, ActionMethod.POST, BaseResponseEntity.class);
    }

    /**
     * Sets up the action through this(), stores appUuid and both lists in a new entity, and
     * registers a builder whose initRequestEntityBuilder returns that entity. Nothing is checked,
     * so null or empty lists reach the body as given.
     */
    public SendGiftExternal(String appUuid, List<String> giftUuids, List<String> externalIds) {
        this();
        final SendGiftExternalRequestEntity entity = new SendGiftExternalRequestEntity();
        entity.app_uuid = appUuid;
        entity.gift_uuids = giftUuids;
        entity.external_ids = externalIds;
        initEntity(new IAction.RequestEntityBuilder<SendGiftExternalRequestEntity>() {
            @Override
            public SendGiftExternalRequestEntity initRequestEntityBuilder() {
                return entity;
            }
        });
    }
}
