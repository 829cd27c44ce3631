package co.midalor.sdk.internal.net.action.v2.groups;

/**
 * Role of a user in a group. Sent by name in ChangeGroupMemberRole's body, e.g. {"role":"ADMIN"}.
 * NON_MEMBER is what a membership check reports for a user outside the group.
 */
public enum GroupRole {
    /** Created the group; may do everything, including deleting it. */
    OWNER,
    /** Manages members, invites, applications and blocks. */
    ADMIN,
    /** Plain member. */
    USER,
    /** Not in the group. */
    NON_MEMBER
}
