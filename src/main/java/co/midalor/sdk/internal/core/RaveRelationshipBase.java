/*
 * Holds the identity fields of a related user — id, names, username, picture URL and sources — and
 * returns fixed values for every other RaveUser field. The setters for birthdate, email and gender
 * always throw, while the other setters simply store their values. toString prefers the display
 * name and falls back to the rave id.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveRelationship;
import co.midalor.sdk.core.RaveUser;

import java.util.Date;
import java.util.List;

/**
 * The RaveRelationshipBase contains common code that is shared between implementations of the RaveRelationship.
 */
public abstract class RaveRelationshipBase implements RaveRelationship {
	
	/**
	 * Fields are set only through the setters. The no-arg constructor leaves all of them null.
	 */
	private String raveId;
	private String realName;
	private String displayName;
	private String username;
	private String profilePicUrl;

	private List<String> sources;
	
	public RaveRelationshipBase(){}
	
	@Override
	public RaveUser.RaveUserState getAccountState() {
		// Always NONE; a relationship carries no account state of its own.
		return RaveUser.RaveUserState.NONE;
	}

	@Override
	public Date getBirthdate() {
		return null;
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
	public List<String> getSources() {
		return sources;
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
	public void setBirthdate(Date birthdate) {
		// Throws an unchecked exception, so callers holding a RaveRelationship must not set a
		// birthdate; email and gender behave the same way.
		throw new RuntimeException("setBirthdate is not supported for a RaveRelationship");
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
	public void setPictureURL(String pictureURL) {
		this.profilePicUrl = pictureURL;
	}

	public void setRaveId(String raveId) {
		this.raveId = raveId;
	}

	@Override
	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setSources(List<String> sources) {
		// Stores the list reference as given, and getSources returns that same reference.
		this.sources = sources;
	}
	
	@Override
	public void setUsername(String username) {
		this.username = username;
	}
	
	@Override
	public String toString() {
		// Returns null when both the display name and the rave id are unset.
		if (getDisplayName() != null) {
			return getDisplayName();
		} else {
			return getRaveId();
		}
	}
}
