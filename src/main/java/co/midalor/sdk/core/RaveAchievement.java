package co.midalor.sdk.core;

/**
 * An achievement of the application, as cached for the current user.
 */
public interface RaveAchievement {

    String getKey();

    String getName();

    String getDescription();

    String getImageUrl();

    /**
     * Whether the current user has unlocked it (as of the last refresh).
     */
    boolean isUnlocked();
}
