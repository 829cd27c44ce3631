package co.midalor.sdk.core;

/**
 * A user blocked from a group.
 */
public interface RaveGroupMemberBlock {

    String getDisplayName();

    String getGroupKey();

    String getProfilePictureUrl();

    String getRaveId();

    String getUsername();
}
