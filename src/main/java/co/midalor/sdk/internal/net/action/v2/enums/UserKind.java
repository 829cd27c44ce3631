package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * What a cached user row is to the current session. The ordinal is stored in the USER.KIND
 * column and used in queries, so the order of the constants must not change. Users cached only
 * because they appear in a score list have no kind (null).
 */
public enum UserKind {
    /** The signed-in user. */
    ACTIVE,
    /** A contact or friend of the signed-in user. */
    FRIEND
}
