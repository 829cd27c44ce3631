package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.Date;
import java.util.List;

/**
 * Contract for two-way friend relationships. The list keys below follow the same app and global
 * prefix scheme as RaveFollowersManager.
 */
public interface RaveFriendsManager {

	/**
	 * As interface fields these are implicitly public static final and cannot change. RaveFriends
	 * copies them into non-final fields of its own.
	 */
	static String LIST_KEY_APP_FRIENDS = "app._friends";
	static String LIST_KEY_GLOBAL_FRIENDS = "global._friends";
	
	public static interface RaveFriendTokenListener {
		void onComplete(String friendRequestToken, RaveException error);
	}
	
	/**
	 * Each pending request is a full RaveUser plus a date, so callers read the other user's
	 * details directly from the list entry.
	 */
	public static interface RaveFriendRequest extends RaveUser {
		Date getDate();
	}
	
	public static interface RaveFriendsRequestListener {
		void onComplete(List<RaveFriendRequest> friendRequests, RaveException error);
	}
	
	/**
	 * Accept a friend request received from another user
	 *
	 * @param ownerId logged in user, accepting the request
	 * @param requesterId user who sent the request to the logged in user
	 * @param listener an optional completion listener for this action
	 */
	public void acceptFriendRequest(final String ownerId, String requesterId, final RaveCompletionListener listener);
    
    /**
	 * Cancel a friend request the owner has sent to another user
	 * @param ownerId logged in user, who sent the request
	 * @param acceptorId user who was invited by logged in user
	 * @param listener an optional completion listener for this action
	 */
    public void cancelFriendRequest(final String ownerId, final String acceptorId, final RaveCompletionListener listener);

	/**
	 * Claims a friend request token. A token is a reference to a collection of users an owner would
	 * like to friend.
	 *
	 * @param token a token associated with a collection of users
	 * @param listener an optional completion listener for this action
	 *
	 */
	void claimFriendRequestToken(String token, RaveCompletionListener listener);
	
	/**
	 * The result arrives through RaveFriendTokenListener rather than RaveCompletionListener,
	 * because a token string is handed back along with any error.
	 */
	void createFriendRequestTokenForList(String appUserListId, RaveFriendTokenListener listener);
	
	/**
	 * Fetches a list of 'friend requests' sent to a user
	 * @param ownerId user you want to get received friend requests for
	 * @param listener an optional listener for this action, invoked with the list of friend requests
	 */
	public void fetchReceivedFriendRequests(String ownerId, RaveFriendsRequestListener listener);
	
	/**
	 * Fetches a list of 'friend requests' sent by a user
	 * @param ownerId user you want to get sent friend requests for
	 * @param listener an optional listener for this action, invoked with the list of friend requests
	 */
	public void fetchSentFriendRequests(String ownerId, RaveFriendsRequestListener listener);
    
    /**
     * Mirrors the follower list queries in RaveFollowersManager, but is typed to RaveFriend.
     */
    public RaveRelationship.ListQueryBuilder<RaveFriend> friendsListQuery(String ownerId);

    /**
	 * Reject a friend request received from another user
	 * @param ownerId logged in user, rejecting the request
	 * @param requesterId user who sent the request to the logged in user
	 * @param listener an optional completion listener for this action
	 */
	public void rejectFriendRequest(String ownerId, String requesterId, RaveCompletionListener listener);

	/**
	 * Removes a friend of a user
	 * @param ownerId logged in user, removing the user from his friend list
	 * @param friendId user removed by logged user from his friend list
	 * @param listener an optional completion listener for this action
	 */
	public void removeFriend(String ownerId, String friendId, RaveCompletionListener listener);

	/**
	 * Sends a friend request
	 * @param ownerId logged in user, who is friending the other user
	 * @param friend other user who will receive the friend request
	 * @param listener an optional completion listener for this action
     */
	public void sendFriendRequest(String ownerId, RaveUserReference friend, RaveCompletionListener listener);

    /**
     * RaveFriends has no matching static method. RaveContacts exposes one, and it asks
     * contactsManager rather than this manager.
     */
    public boolean isFriendSyncEnabled(String raveUserId);

    public void startFriendSyncFor(String userId, RaveCompletionListener listener);

    public void stopFriendSyncFor(String userId);

	/**
	 * Update the friends of the user
	 * @param ownerId user to update his list
	 * @param listener an optional completion listener for this action
	 */
	public void updateFriendsList(String ownerId, RaveCompletionListener listener);

}
