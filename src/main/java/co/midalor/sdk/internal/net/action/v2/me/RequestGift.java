package co.midalor.sdk.internal.net.action.v2.me;

import java.util.List;

/**
 * POST "me/gifts/requests" with SendGift's body {"gift":..,"app_gift_id":..,"recipients":[..]}:
 * asks the recipients for a gift.
 */
public class RequestGift extends SendGift {
    private static final String PATH = "gifts/requests";

    public RequestGift() {
        super(PATH);
    }

    public RequestGift(String gift, String appGiftId, List<String> recipients) {
        super(PATH, gift, appGiftId, recipients);
    }
}
