/*
 * Describes a user profile: the getters read identity, social-account and profile values, and
 * setters exist only for the editable profile fields. getAccountState reports one of four
 * RaveUserState values.
 */
package co.midalor.sdk.core;

import java.util.Date;

public interface RaveUser {

  public enum RaveUserState {
    NONE,
    ANONYMOUS,
    PERSONALIZED,
    AUTHENTICATED
  }

  RaveUserState getAccountState();

  Date getBirthdate();
  String getDisplayName();
  String getEmail();
  String getFacebookId();
  String getGender();
  String getGoogleId();
  String getPictureURL();
  String getRaveId();
  String getRealName();
  String getThirdPartyId();
  String getTwitterId();
  String getUsername();
  boolean isGuest();
  void setEmail(String email);
  void setDisplayName(String displayName);
  void setUsername(String username);
  void setPictureURL(String pictureURL);
  void setRealName(String realName);
  void setGender(String gender);
  void setBirthdate(Date birthdate);
}
