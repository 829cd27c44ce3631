package co.midalor.sdk.core;

/**
 * An invitation of a user to join a group.
 */
public interface RaveGroupInvite {

    String getDisplayName();

    String getGroupKey();

    String getProfilePictureUrl();

    String getRaveId();

    String getSentAt();

    String getUsername();
}
