package co.midalor.sdk.core;

/**
 * A user's application to join a group.
 */
public interface RaveGroupApplication {

    String getDisplayName();

    String getGroupKey();

    String getProfilePictureUrl();

    String getRaveId();

    String getSentAt();

    String getUsername();
}
