package co.midalor.sdk.core;

/**
 * Gifts and gift requests of the current user (MidaLor.giftsManager).
 */
public interface RaveGiftsManager {
}
