/*
 * Forwards static follow calls to the shared MidaLor.followersManager, which must be assigned
 * before any call. followUser identifies the target by a RaveUserReference, while unfollowUser
 * takes the followed user's id string. The two query methods return a ListQueryBuilder straight
 * from the manager. The two update methods return nothing and report through a completion
 * listener.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * Static facade over MidaLor.followersManager.
 */
@SuppressWarnings("unused")
public class RaveFollowers {

    /**
     * Compile-time constants copied from RaveFollowersManager, so they always hold the same values
     * as the interface's.
     */
    public static final String LIST_KEY_APP_FOLLOWERS = RaveFollowersManager.LIST_KEY_APP_FOLLOWERS;
    public static final String LIST_KEY_GLOBAL_FOLLOWERS = RaveFollowersManager.LIST_KEY_GLOBAL_FOLLOWERS;

    public static void followUser(String userId, RaveUserReference userToFollow, RaveCompletionListener listener) {
        MidaLor.followersManager.followUser(userId, userToFollow, listener);
    }

    public static RaveRelationship.ListQueryBuilder<RaveFollower> followersListQuery(String ownerId) {
        return MidaLor.followersManager.followersListQuery(ownerId);
    }

    public static RaveRelationship.ListQueryBuilder<RaveFollower> followingListQuery(String ownerId) {
        return MidaLor.followersManager.followingListQuery(ownerId);
    }

    public static void unfollowUser(String ownerId, String userToUnfollowId, RaveCompletionListener listener) {
        MidaLor.followersManager.unfollowUser(ownerId, userToUnfollowId, listener);
    }

    public static void updateFollowersList(String ownerId, RaveCompletionListener listener) {
        MidaLor.followersManager.updateFollowersList(ownerId, listener);
    }

    public static void updateFollowingList(String ownerId, RaveCompletionListener listener) {
        MidaLor.followersManager.updateFollowingList(ownerId, listener);
    }

}
