package co.midalor.sdk.core;

/**
 * A member of a group.
 */
public interface RaveGroupMember {

    String getDisplayName();

    String getGroupKey();

    String getProfilePictureUrl();

    String getRaveId();

    String getRole();

    String getUsername();
}
