package co.midalor.sdk.core;

/**
 * A user in one of the current user's followers or following lists.
 */
public interface RaveFollower extends RaveRelationship {
}
