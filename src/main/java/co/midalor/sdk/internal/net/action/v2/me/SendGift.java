/*
 * Defines a POST action whose body is a GiftRequestEntity and whose answer is a
 * BaseResponseEntity. Public constructors pin the "gifts" path; protected ones take any path so
 * RequestGift can reuse the same body on "gifts/requests". The full constructors build the entity
 * up front and hand it to initEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GiftRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * POST "me/gifts" with body {"gift":..,"app_gift_id":..,"recipients":[..]}: sends a gift
 * to the recipients.
 */
public class SendGift extends AbsNetworkAction<GiftRequestEntity> {
    private static final String PATH = "gifts";

    public SendGift() {
        this(PATH);
    }

    public SendGift(String gift, String appGiftId, List<String> recipients) {
        this(PATH, gift, appGiftId, recipients);
    }

    /**
     * The same POST and body to another path of "me/gifts" (RequestGift).
     */
    protected SendGift(String path) {
        super(path, ActionMethod.POST, BaseResponseEntity.class);
    }

    /**
     * Calls this(path) first so the action is set up before initEntity; the anonymous builder
     * returns the prepared, captured entity rather than making a new one. No argument is checked,
     * so a null recipients list goes in as given.
     */
    protected SendGift(String path, String gift, String appGiftId, List<String> recipients) {
        this(path);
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
