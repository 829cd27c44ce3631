package co.midalor.sdk.core;

/**
 * A kind of gift defined by the application.
 */
public interface RaveGiftType {
}
