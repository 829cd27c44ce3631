package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

/**
 * Rave supports 1-way followers, meaning one person follows another person without the other person
 * having to follow back.
 */
public interface RaveFollowersManager {

    /**
     * Fields in an interface are implicitly public static final, so these keys are constants
     * visible to every caller even without a public modifier. The two keys differ only in their
     * app or global prefix.
     */
    static final String LIST_KEY_APP_FOLLOWERS = "app._followers";
    /**
     * RaveFollowers re-exports both keys under the same names, so renaming one here changes what
     * callers of that class see.
     */
    static final String LIST_KEY_GLOBAL_FOLLOWERS = "global._followers";

    /**
     * Follow another user.
     *
     * @param ownerId user that wants to follow another user.
     * @param userToFollow user to follow.
     * @param listener completion listener.
     */
    public void followUser(String ownerId,
                           RaveUserReference userToFollow,
                           RaveCompletionListener listener);

    /**
     * Get a list-query builder to get followers list for the given user.
     *
     * @param ownerId userId to get followers list for.
     * @return the list-query builder.
     */
    public RaveRelationship.ListQueryBuilder<RaveFollower> followersListQuery(String ownerId);

    /**
     * Get a list-query builder to get following list for the given user.
     *
     * @param ownerId userId to get following list for.
     * @return the list-query builder.
     */
    public RaveRelationship.ListQueryBuilder<RaveFollower> followingListQuery(String ownerId);

    /**
     * Unfollow another user.
     *
     * @param ownerId user that wants to unfollow another user.
     * @param userToUnfollowId user to unfollow.
     * @param listener completion listener.
     */
    public void unfollowUser(String ownerId,
                             String userToUnfollowId,
                             RaveCompletionListener listener);

    /**
     * Update the followers
     *
     * @param ownerId user to update his followers list
     * @param listener completion listener.
     */
    public void updateFollowersList(String ownerId,
                                    RaveCompletionListener listener);

    /**
     * Update others the user follow.
     *
     * @param ownerId user to update the people he follows list.
     * @param listener completion listener.
     */
    public void updateFollowingList(String ownerId,
                                    RaveCompletionListener listener);

}
