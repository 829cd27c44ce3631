/*
 * Defines a POST action to "gifts/content" answering with a BaseResponseEntity; its full
 * constructor fills the body at once instead of through a separate builder.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGiftContentRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST "me/gifts/content" with body {"gift_id":..,"external_ids":..,"amount":n,"description":..}:
 * attaches a gift type and amount to external ids.
 */
public class PostGiftContent extends AbsNetworkAction<PostGiftContentRequestEntity> {
    private static final String PATH = "gifts/content";

    public PostGiftContent() {
        super(PATH, ActionMethod.POST, BaseResponseEntity.class);
    }

    /**
     * Runs this() first so the path, method and response type are set, fills a new entity, then
     * passes initEntity a builder whose initRequestEntityBuilder hands back that prepared entity;
     * for example ("Coins", 5, "x1", "g1") yields amount 5 and external_ids as the single string
     * "x1".
     */
    public PostGiftContent(String description, int amount, String externalIds, String giftId) {
        this();
        // Declared final so the anonymous builder below can capture it.
        final PostGiftContentRequestEntity entity = new PostGiftContentRequestEntity();
        entity.description = description;
        entity.amount = amount;
        entity.external_ids = externalIds;
        entity.gift_id = giftId;
        initEntity(new IAction.RequestEntityBuilder<PostGiftContentRequestEntity>() {
            @Override
            public PostGiftContentRequestEntity initRequestEntityBuilder() {
                return entity;
            }
        });
    }
}
