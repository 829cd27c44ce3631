/*
 * A value object for one friend request. It holds the identity fields and date that SDK code sets,
 * and returns fixed values (null, NONE, false) for profile data a request does not carry. Setters
 * for birthdate, email and gender throw RuntimeException, while the name, picture, id and date
 * setters store their values.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveFriendsManager;
import co.midalor.sdk.core.RaveUser;

import java.util.Date;

public class RaveFriendRequestImpl implements RaveFriendsManager.RaveFriendRequest {

    private String raveId;
    private String username;
    private String displayName;
    private String realName;
    private String profilePicUrl;
    private Date date;

    /**
     * Always returns NONE, because no account state is kept for a request.
     */
    @Override
    public RaveUser.RaveUserState getAccountState() {
        return RaveUser.RaveUserState.NONE;
    }

    @Override
    public Date getBirthdate() {
        return null;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getFacebookId() {
        return null;
    }

    @Override
    public String getGender() {
        return null;
    }

    @Override
    public String getGoogleId() {
        return null;
    }

    @Override
    public String getPictureURL() {
        return profilePicUrl;
    }

    @Override
    public String getRaveId() {
        return raveId;
    }

    @Override
    public String getRealName() {
        return realName;
    }

    @Override
    public String getThirdPartyId() {
        return null;
    }

    @Override
    public String getTwitterId() {
        return null;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public boolean isGuest() {
        return false;
    }

    @Override
    public void setBirthdate(Date date) {
        // This setter and the email and gender setters throw instead of storing a value. Callers
        // must not pass a request where those fields will be written.
        throw new RuntimeException("setBirthdate is not supported for a RaveRelationship");
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void setEmail(String email) {
        throw new RuntimeException("setEmail is not supported for a RaveRelationship");
    }

    @Override
    public void setGender(String gender) {
        throw new RuntimeException("setGender is not supported for a RaveRelationship");
    }

    @Override
    public void setPictureURL(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setRaveId(String raveId) {
        this.raveId = raveId;
    }

    @Override
    public void setRealName(String realName) {
        this.realName = realName;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Shows the display name when one is set; otherwise it shows the raveId, which may itself be
     * null.
     */
    public String toString() {
        if (this.getDisplayName() != null) {
            return this.getDisplayName();
        } else {
            return this.getRaveId();
        }
    }
}
