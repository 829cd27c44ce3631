/*
 * Presents a cached GiftType through the public RaveGiftType interface, holding it for the
 * object's whole life.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.internal.dao.GiftType;

/**
 * RaveGiftType over a cached GiftType.
 */
public class RaveGiftTypeImpl implements RaveGiftType {

    /**
     * Set once in the constructor and never replaced.
     */
    private final GiftType daoGiftType;

    public RaveGiftTypeImpl(GiftType giftType) {
        this.daoGiftType = giftType;
    }
}
