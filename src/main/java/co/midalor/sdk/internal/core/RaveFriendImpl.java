package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveFriend;

/**
 * A friend read from the local friends cache.
 */
public class RaveFriendImpl extends RaveRelationshipBase implements RaveFriend {
}
