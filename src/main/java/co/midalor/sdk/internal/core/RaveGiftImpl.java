/*
 * Presents a stored Gift DAO row as a RaveGift. Plain fields are read straight from the row. The
 * gift type and the sender are looked up again on every call, through the application manager's
 * gift types and the me-manager's user cache, and either comes back null when no match exists.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveGift;
import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.dao.User;

import java.util.Date;

public class RaveGiftImpl implements RaveGift {

    private Gift daoGift;

    public RaveGiftImpl(Gift daoGift) {
        this.daoGift = daoGift;
    }

    @Override
    public String getGiftId() {
        return daoGift.getUuid();
    }

    /**
     * Resolves the row's type id through the application manager on every call. It returns null if
     * that type is not known; getType below does the same lookup.
     */
    @Override
    public RaveGiftType getGiftType() {
        GiftType daoGiftType = MidaLor.getManager().getApplicationManager().getGiftsTypeById(daoGift.getType());
        return daoGiftType == null ? null : new RaveGiftTypeImpl(daoGiftType);
    }

    @Override
    public String getGiftTypeKey() {
        return daoGift.getTypeKey();
    }

    /**
     * Returns the same uuid as getGiftId.
     */
    @Override
    public String getId() {
        return daoGift.getUuid();
    }

    @Override
    public RaveUser getSender() {
        // The sender is loaded by uuid from the cached users only. If that user was never cached,
        // the result is null even though getSenderRaveId still returns the id.
        User user = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(daoGift.getUser());
        return user == null ? null : new RaveUserImpl(user);
    }

    @Override
    public String getSenderRaveId() {
        return daoGift.getUser();
    }

    @Override
    public Date getTimeSent() {
        return daoGift.getTimeSent();
    }

    @Override
    public RaveGiftType getType() {
        GiftType daoGiftType = MidaLor.getManager().getApplicationManager().getGiftsTypeById(daoGift.getType());
        return daoGiftType == null ? null : new RaveGiftTypeImpl(daoGiftType);
    }

    /**
     * A missing source counts as a gift. So source null gives isFromGift true and isFromRequest
     * false, "request" gives false and true, and any other value gives false for both.
     */
    @Override
    public boolean isFromGift() {

        String source = daoGift.getSource();
        if (source == null) {
            // default to gift source
            return true;
        }

        return source.equals("gift");
    }

    @Override
    public boolean isFromRequest() {
        String source = daoGift.getSource();
        if (source == null) {
            return false;
        }
        return source.equals("request");
    }
}
