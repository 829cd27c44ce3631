/*
 * Presents a stored GiftRequest DAO row as a RaveGiftRequest. The gift type and the requester are
 * looked up again on each call, through the application manager and the me-manager user cache, and
 * come back null when not found.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveGiftRequest;
import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.dao.User;

import java.util.Date;

public class RaveGiftRequestImpl implements RaveGiftRequest {

    private GiftRequest daoGiftRequest;

    public RaveGiftRequestImpl(GiftRequest request) {
        daoGiftRequest = request;
    }
    @Override
    public RaveGiftType getGiftType() {
        GiftType daoGiftType = MidaLor.getManager().getApplicationManager().getGiftsTypeById(daoGiftRequest.getType());
        return daoGiftType == null ? null : new RaveGiftTypeImpl(daoGiftType);
    }

    @Override
    public String getGiftTypeKey() {
        return daoGiftRequest.getTypeKey();
    }

    @Override
    public String getId() {
        return daoGiftRequest.getUuid();
    }

    /**
     * Returns the same uuid as getId.
     */
    @Override
    public String getRequestId() {
        return daoGiftRequest.getUuid();
    }

    /**
     * Returns null when the requester's uuid is not in the user cache.
     */
    @Override
    public RaveUser getRequester() {
        User user = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(daoGiftRequest.getUser());
        return user != null ? new RaveUserImpl(user) : null;
    }

    @Override
    public String getRequesterRaveId() {
        return daoGiftRequest.getUser();
    }

    @Override
    public Date getTimeSent() {
        return daoGiftRequest.getTimeSent();
    }
}
