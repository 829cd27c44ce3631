package co.midalor.sdk.core;

import java.util.Date;

/**
 * A gift received by the current user, sent directly or in answer to a gift request.
 */
public interface RaveGift {

    String getGiftId();

    RaveGiftType getGiftType();

    String getGiftTypeKey();

    String getId();

    RaveUser getSender();

    String getSenderRaveId();

    Date getTimeSent();

    RaveGiftType getType();

    /**
     * @return true when the gift was sent directly
     */
    boolean isFromGift();

    /**
     * @return true when the gift answers a gift request
     */
    boolean isFromRequest();
}
