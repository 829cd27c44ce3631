package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.dao.User;

import java.util.Date;

/**
 * This class is an implementation of {@link co.midalor.sdk.core.RaveUser}.
 */
public class RaveUserImpl implements RaveUser {
    private User daoUser;

    /**
     * Constructor
     * @param daoUser The user object received from internal Rave APIs
     * {@link User}
     */
    public RaveUserImpl(User daoUser) {
        this.daoUser = daoUser;
    }

    /**
     * Default constructor
     */
    public RaveUserImpl() {
    }

    /**
     * This method returns the current state of the User
     * @return State of the User, states can be none / anonymous / authenticated / personalized {@link RaveUserState}
     */
    @Override
    public RaveUserState getAccountState() {
        // Matching is exact and case-sensitive. A null or unrecognized state maps to NONE rather
        // than failing.
        String state = daoUser.getState();
        if (state == null) {
            return RaveUserState.NONE;
        } else if (state.equals("anonymous")) {
            return RaveUserState.ANONYMOUS;
        } else if (state.equals("authenticated")) {
            return RaveUserState.AUTHENTICATED;
        } else if (state.equals("personalized")) {
            return RaveUserState.PERSONALIZED;
        } else {
            return RaveUserState.NONE;
        }
    }

    /**
     * This method returns the birth date of the User
     * @return Birthdate of the user
     */
    @Override
    public Date getBirthdate() {
        return daoUser.getBirthdate();
    }

    /**
     * This method returns the DAO object of the user
     * @return daoUser
     */
    public User getDaoUser() {
        // Returns the wrapped object itself, so changes made through the setters show up on it,
        // and changes made to it show up in the getters.
        return daoUser;
    }

    /**
     * This method returns the display name of the user
     * @return Display name of the user
     */
    @Override
    public String getDisplayName() {
        return daoUser.getDisplayName();
    }

    /**
     * This method returns the Email of the user
     * @return Email of the user
     */
    @Override
    public String getEmail() {
        return daoUser.getEmail();
    }

    /**
     * This method returns Facebook ID of the user
     * @return Facebook ID of the user
     */
    @Override
    public String getFacebookId() {
        return daoUser.getFbUid();
    }

    /**
     * This method returns the gender of the user
     * @return Gender of the user
     */
    @Override
    public String getGender() {
        return daoUser.getGender();
    }

    /**
     * This method returns Google ID of the user
     * @return Google ID of the user
     */
    @Override
    public String getGoogleId() {
        return daoUser.getGoogleUid();
    }

    /**
     * This method returns Picture URL of the user
     * @return Picture URL of the user
     */
    @Override
    public String getPictureURL() {
        // Only Facebook-sourced images get a fixed 100x100 size request, e.g. "pic" becomes
        // "pic?width=100&height=100". The source check is case-sensitive, and other URLs are
        // returned as stored.
        if (daoUser.getPImageSource() != null && daoUser.getPImageUrl() != null && daoUser.getPImageSource().equals("facebook")) {
            return daoUser.getPImageUrl()+"?width=100&height=100";
        }
        return daoUser.getPImageUrl();
    }

    /**
     * This method returns Rave ID of the user
     * @return Rave ID of the user
     */
    @Override
    public String getRaveId() {

        return daoUser.getUuid();
    }

    /**
     * This method returns the real name of the user
     * @return Real name of the user
     */
    @Override
    public String getRealName() {
        return daoUser.getName();
    }

    /**
     * This method returns the third party ID of the user
     * @return Third party ID of the user
     */
    @Override
    public String getThirdPartyId() {
        return daoUser.getThirdPartyId();
    }

    /**
     * This method returns Twitter ID of the user
     * @return Twitter ID of the user
     */
    @Override
    public String getTwitterId() {
        return daoUser.getTwUid();
    }

    /**
     * This method returns the user name of the user
     * @return User name of the user
     */
    @Override
    public String getUsername() {
        return daoUser.getUsername();
    }

    /**
     * This method returns a boolean telling if the user is a guest user
     * @return True if a guest user false otherwise
     */
    @Override
    public boolean isGuest() {
        // Only ANONYMOUS counts as a guest; NONE, AUTHENTICATED and PERSONALIZED do not.
        if (getAccountState().equals(RaveUser.RaveUserState.ANONYMOUS)) {
            return true;
        }
        return false;
    }

    /**
     * Method to set the birth date of the user
     * @param birthdate Birthdate of the user
     */
    @Override
    public void setBirthdate(Date birthdate) {
        daoUser.setBirthdate(birthdate);
    }

    /**
     * Method to set the display name of the user
     * @param displayName Display name of the user
     */
    @Override
    public void setDisplayName(String displayName) {
        daoUser.setDisplayName(displayName);
    }

    /**
     * Method to set the email of the user
     * @param email Email of the user
     */
    @Override
    public void setEmail(String email) {
        daoUser.setEmail(email);
    }

    /**
     * Method to set the gender of the user
     * @param gender Gender of the user
     */
    @Override
    public void setGender(String gender) {
        if (daoUser != null) {
            daoUser.setGender(gender);
        }
    }

    /**
     * Method to set the picture url of the user
     * @param pictureURL Picture URL of the user
     */
    @Override
    public void setPictureURL(String pictureURL) {
        if (daoUser != null) {
            // The URL is stored unchanged, but getPictureURL may append the size query for
            // Facebook images, so the value read back can differ from the one set.
            daoUser.setPImageUrl(pictureURL);
        }
    }

    /**
     * Method to set the real name of the user
     * @param realName Real name of the user
     */
    @Override
    public void setRealName(String realName) {
        if (daoUser != null) {
            daoUser.setName(realName);
        }
    }

    /**
     * Method to set the user object
     * @param daoUser User object having the user data
     */
    public void setUserData(User daoUser) {
        // This is required after the no-argument constructor. Until a user is set, every getter,
        // isGuest, setBirthdate, setDisplayName and setEmail throw NullPointerException, while the
        // other setters do nothing.
        this.daoUser = daoUser;
    }

    /**
     * Method to set the user name of the user
     * @param username Username of the user
     */
    @Override
    public void setUsername(String username) {
        if (daoUser != null) {
            daoUser.setUsername(username);
        }
    }

}
