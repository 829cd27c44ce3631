/*
 * Declares the user operations behind RaveUsers, together with the callback and change types they
 * use. Apart from getCurrent, getUserById and the two observer methods, every operation returns
 * void and takes a listener. Each listener type declared here receives its result together with a
 * RaveException in a single onComplete call. Profile edits travel as a RaveUserChanges value to
 * pushUserChanges, while pictures go through pushProfilePicture as a file path.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.core.RaveUserImpl;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Manager class responsible for all User state and flow
 */
public interface RaveUsersManager {
  /**
   * A plain carrier of six editable fields that can be set directly or through setters. It has no
   * picture field and no link to any user until it is passed to pushUserChanges.
   */
  public static class RaveUserChanges {
    public String    username;
    public String    displayName;
    public String    gender;
    public String    realName;
    public String    email;
    public Date      birthdate;

    public void setBirthdate(Date birthdate) {
      this.birthdate = birthdate;
    }

    public void setDisplayName(String displayName) {
      this.displayName = displayName;
    }

    public void setEmail(String email) {
      this.email = email;
    }

    public void setGender(String gender) {
      this.gender = gender;
    }

    public void setRealName(String realName) {
      this.realName = realName;
    }

    public void setUsername(String username) {
      this.username = username;
    }
  }

  public static interface RaveCustomMetadataListener {
    public void onComplete(HashMap<String, String> customMetadata, RaveException exception);
  }

  /**
   * The exists and emailConfirmed values arrive in the same call as the exception.
   */
  public static interface RaveAccountExistsListener {
    public void onComplete(boolean exists, boolean emailConfirmed, RaveException exception);
  }

  /**
   * Receives a collection of property strings rather than the user itself, so an observer reads
   * the current user to get new values.
   */
  public static interface RaveCurrentUserObserver {
    public void userChanged(Collection<String> properties);
  }

  public static interface RaveIdentitiesListener {
    public void onComplete(List<String> identities, RaveException exception);
  }

  public static interface RaveUserListener {
    public void onComplete(RaveUser user, RaveException exception);
  }

  public static interface RaveUsersListener {

    public void onComplete( List<RaveUser> users, RaveException exception );
  }

  void addCurrentUserObserver(RaveCurrentUserObserver observer);

  void blockUser(RaveUserReference reference, RaveCompletionListener listener);

  void checkAccountExists(String key, RaveAccountExistsListener listener);

  void checkThirdPartyAccountExists(String key, RaveAccountExistsListener listener);

  void fetchAccessToken(AccessTokenListener listener);
  void fetchBlockedUsers(RaveUsersListener listener);
  void fetchCustomMetadata(RaveCustomMetadataListener listener);
  void fetchIdentities(RaveIdentitiesListener listener);
  void fetchIdentitiesForApplication(RaveIdentitiesListener listener);

  void fetchRandomUsersForApplication(RaveUsersListener listener);

  void fetchRandomUsersForApplication(String key, boolean impulse, int count, RaveUsersListener listener);

  /**
   * Matches the RaveUsers overload, but here the string is named matchUuid while RaveUsers calls
   * it key.
   */
  void fetchRandomUsersForApplication(String matchUuid, RaveUsersListener listener);

  void fetchUser(RaveUserReference reference, RaveUserListener listener);

  /**
   * Returns the concrete RaveUserImpl, which RaveUsers.getCurrent widens to RaveUser.
   */
  RaveUserImpl getCurrent();

  RaveUser getUserById(String uuid);

  void pushCurrent(RaveCompletionListener listener);

  void pushProfilePicture(String filePath, RaveCompletionListener listener);

  void pushUserChanges(RaveUserChanges changes, RaveCompletionListener listener);

  void removeCurrentUserObserver(RaveCurrentUserObserver observer);

  void reportUser(String offendUserId, RaveCompletionListener listener);
  void reportUser(String offendUserId, String raveMatchUuid, RaveCompletionListener listener);

  void setCustomMetadata(HashMap<String, String> customMetadata, RaveCompletionListener listener);

  void unblockUser(String userId, RaveCompletionListener listener);

  void updateCurrent(RaveCompletionListener listener);

  void updateUserById(String uuid, RaveCompletionListener listener);
}
