package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveFollower;

/**
 * A follower (or followed user) read from the local followers cache.
 */
public class RaveFollowerImpl extends RaveRelationshipBase implements RaveFollower {
}
