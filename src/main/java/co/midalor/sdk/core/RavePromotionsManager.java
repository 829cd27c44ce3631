package co.midalor.sdk.core;

/**
 * Promotions of the application (MidaLor.promotionsManager).
 */
public interface RavePromotionsManager {
}
