/*
 * Forwards friend calls to the shared MidaLor.friendsManager, which must be assigned before any
 * call. sendFriendRequest identifies the other user by a RaveUserReference. Accept, reject and
 * cancel each take the owner and requester ids. The two fetch methods deliver request lists
 * through a RaveFriendsRequestListener, and friendsListQuery returns a builder directly.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * Static facade over MidaLor.friendsManager.
 */
@SuppressWarnings("unused")
public class RaveFriends {

	/**
	 * Public but not final, so code can reassign these fields. Doing so changes only these fields
	 * and never the RaveFriendsManager constants, which are implicitly final as interface fields.
	 */
	public static String LIST_KEY_APP_FRIENDS = RaveFriendsManager.LIST_KEY_APP_FRIENDS;
	public static String LIST_KEY_GLOBAL_FRIENDS = RaveFriendsManager.LIST_KEY_GLOBAL_FRIENDS;

	public static void acceptFriendRequest(String ownerId, String requesterId, RaveCompletionListener listener) {
		MidaLor.friendsManager.acceptFriendRequest(ownerId, requesterId, listener);
	}

	public static void cancelFriendRequest(String ownerId, String requesterId, RaveCompletionListener listener) {
        MidaLor.friendsManager.cancelFriendRequest(ownerId, requesterId, listener);
    }
	
	/**
	 * A package-private instance method, unlike the public static methods here. Only code in
	 * co.midalor.sdk.core that holds a RaveFriends instance can call it, and the same holds for
	 * createFriendRequestTokenForList.
	 */
	void claimFriendRequestToken(String token, RaveCompletionListener listener) {
		MidaLor.friendsManager.claimFriendRequestToken(token, listener);
	}
	
	/**
	 * The created token reaches the caller only through RaveFriendTokenListener.onComplete, paired
	 * with a RaveException argument.
	 */
	void createFriendRequestTokenForList(String appUserListId, RaveFriendsManager.RaveFriendTokenListener listener) {
		MidaLor.friendsManager.createFriendRequestTokenForList(appUserListId, listener);
	}
	
	public static void fetchReceivedFriendRequests(String ownerId, RaveFriendsManager.RaveFriendsRequestListener listener) {
		MidaLor.friendsManager.fetchReceivedFriendRequests(ownerId, listener);
	}
	
	public static void fetchSentFriendRequests(String ownerId, RaveFriendsManager.RaveFriendsRequestListener listener) {
		MidaLor.friendsManager.fetchSentFriendRequests(ownerId, listener);
	}
    
    public static RaveRelationship.ListQueryBuilder<RaveFriend> friendsListQuery(String ownerId){
        return MidaLor.friendsManager.friendsListQuery(ownerId);
    }

    public static void rejectFriendRequest(String ownerId, String requesterId, RaveCompletionListener listener) {
		MidaLor.friendsManager.rejectFriendRequest(ownerId, requesterId, listener);
	}

	public static void removeFriend(String ownerId, String friendId, RaveCompletionListener listener) {
		MidaLor.friendsManager.removeFriend(ownerId, friendId, listener);
	}

	public static void sendFriendRequest(String ownerId, RaveUserReference friend, RaveCompletionListener listener) {
		MidaLor.friendsManager.sendFriendRequest(ownerId, friend, listener);
	}

    /**
     * Reaches friendsManager, whereas RaveContacts.startFriendSyncFor reaches contactsManager, so
     * the two are separate paths.
     */
    public static void startFriendSyncFor(String userId, RaveCompletionListener listener) {
        MidaLor.friendsManager.startFriendSyncFor(userId, listener);
    }

    public static void stopFriendSyncFor(String userId) {
        MidaLor.friendsManager.stopFriendSyncFor(userId);
    }

    public static void updateFriendsList(String ownerId, RaveCompletionListener listener) {
		MidaLor.friendsManager.updateFriendsList(ownerId, listener);
	}
	
}
