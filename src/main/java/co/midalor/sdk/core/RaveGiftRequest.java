package co.midalor.sdk.core;

import java.util.Date;

/**
 * A request from another user for a gift.
 */
public interface RaveGiftRequest {

    RaveGiftType getGiftType();

    String getGiftTypeKey();

    String getId();

    String getRequestId();

    RaveUser getRequester();

    String getRequesterRaveId();

    Date getTimeSent();
}
