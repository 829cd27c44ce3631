/*
 * Gives app code one static entry point for user work: reading and refreshing the current user,
 * fetching other users, pushing profile edits and pictures, blocking, reporting and watching for
 * changes. The class holds no state and adds no logic, so results, callbacks and errors come from
 * the manager. It forwards all of RaveUsersManager except fetchCustomMetadata and
 * setCustomMetadata.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * Static facade: each method forwards to MidaLor.usersManager at call time. If that field is
 * null, calls throw NullPointerException.
 */
public class RaveUsers {
  /**
   * The facade keeps no reference to the observer, so stopping updates needs a
   * removeCurrentUserObserver call with the same object.
   */
  public static void addCurrentUserObserver(RaveUsersManager.RaveCurrentUserObserver observer) {
    MidaLor.usersManager.addCurrentUserObserver(observer);
  }

  public static void blockUser(RaveUserReference reference, RaveCompletionListener listener) {
    MidaLor.usersManager.blockUser(reference, listener);
  }

  public static void checkAccountExists(String key, RaveUsersManager.RaveAccountExistsListener listener) {
    MidaLor.usersManager.checkAccountExists(key, listener);
  }

  public static void checkThirdPartyAccountExists(String key, RaveUsersManager.RaveAccountExistsListener listener) {
    MidaLor.usersManager.checkThirdPartyAccountExists(key, listener);
  }

  public static void fetchAccessToken(AccessTokenListener listener) {
    MidaLor.usersManager.fetchAccessToken(listener);
  }

  public static void fetchBlockedUsers(RaveUsersManager.RaveUsersListener listener) {
    MidaLor.usersManager.fetchBlockedUsers(listener);
  }

  public static void fetchIdentities(RaveUsersManager.RaveIdentitiesListener listener) {
    MidaLor.usersManager.fetchIdentities(listener);
  }

  public static void fetchIdentitiesForApplication(RaveUsersManager.RaveIdentitiesListener listener) {
    MidaLor.usersManager.fetchIdentitiesForApplication(listener);
  }

  public static void fetchRandomUsersForApplication(RaveUsersManager.RaveUsersListener listener) {
    MidaLor.usersManager.fetchRandomUsersForApplication(listener);
  }

  public static void fetchRandomUsersForApplication(String key, boolean impulse, int count, RaveUsersManager.RaveUsersListener listener) {
    MidaLor.usersManager.fetchRandomUsersForApplication(key, impulse, count, listener);
  }

  /**
   * The key argument lands in the manager's matchUuid parameter, whereas the three-argument
   * overload passes its string as key along with impulse and count.
   */
  public static void fetchRandomUsersForApplication(String key, RaveUsersManager.RaveUsersListener listener) {
    MidaLor.usersManager.fetchRandomUsersForApplication(key, listener);
  }

  public static void fetchUser(RaveUserReference reference, RaveUsersManager.RaveUserListener listener) {
    MidaLor.usersManager.fetchUser(reference, listener);
  }

  /**
   * The manager returns a RaveUserImpl, which this widens to RaveUser so callers see only the
   * interface. RaveToast.showWelcomeToast reads the display name from this result.
   */
  public static RaveUser getCurrent() {
    return MidaLor.usersManager.getCurrent();
  }

  /**
   * Returns a value directly, unlike fetchUser and updateUserById, which report through listeners.
   */
  public static RaveUser getUserById(String uuid) {
    return MidaLor.usersManager.getUserById(uuid);
  }

  public static void pushCurrent(RaveCompletionListener listener) {
    MidaLor.usersManager.pushCurrent(listener);
  }
  
  public static void pushProfilePicture(String filePath, RaveCompletionListener listener) {
    MidaLor.usersManager.pushProfilePicture(filePath, listener);
  }

  public static void pushUserChanges(RaveUsersManager.RaveUserChanges changes, RaveCompletionListener listener) {
    MidaLor.usersManager.pushUserChanges(changes, listener);
  }

  public static void removeCurrentUserObserver(RaveUsersManager.RaveCurrentUserObserver observer) {
    MidaLor.usersManager.removeCurrentUserObserver(observer);
  }

  public static void reportUser(String offendUserId, RaveCompletionListener listener) {
    MidaLor.usersManager.reportUser(offendUserId, listener);
  }

  /**
   * The extra raveMatchUuid is passed unchanged to the matching manager overload.
   */
  public static void reportUser(String offendUserId, String raveMatchUuid, RaveCompletionListener listener) {
    MidaLor.usersManager.reportUser(offendUserId, raveMatchUuid, listener);
  }

  /**
   * Takes a bare id string, whereas blockUser takes a RaveUserReference that can name the user by
   * uuid, email or username.
   */
  public static void unblockUser(String userId, RaveCompletionListener listener) {
    MidaLor.usersManager.unblockUser(userId, listener);
  }

  public static void updateCurrent(RaveCompletionListener listener) {
    MidaLor.usersManager.updateCurrent(listener);
  }

  public static void updateUserById(String uuid, RaveCompletionListener listener) {
    MidaLor.usersManager.updateUserById(uuid, listener);
  }
}
