package co.midalor.sdk.core;

/**
 * One app data key together with the user it belongs to.
 */
public interface RaveAppDataKeyUserPair {
}
