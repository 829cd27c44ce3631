package co.midalor.sdk.core;

/**
 * An achievement of the application, as cached for the current user.
 */
public interface RaveAchievement {
}
