package co.midalor.sdk.core;

/**
 * A user in one of the current user's friends lists.
 */
public interface RaveFriend extends RaveRelationship {
}
