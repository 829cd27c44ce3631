/*
 * Presents a user JSONObject as a read-only RaveUser. Getters read fixed keys with optString,
 * fields the JSON does not carry return null, and isGuest is always false. Every setter does
 * nothing, so values never change through this interface.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveUser;

import java.util.Date;

import org.json.JSONObject;

public class RaveJSONBackedUser implements RaveUser {
    
	protected JSONObject userData;
	
	/**
	 * The given object itself is kept, so later edits to it show up in the getters; the
	 * constructor is package-private, so only code in this package builds these.
	 */
	RaveJSONBackedUser(JSONObject data) {
		this.userData = data;
	}

	@Override
	public Date getBirthdate() {
		return null;
	}

	@Override
	public String getDisplayName() {
		return this.userData.optString("display_name");
	}

	@Override
	public String getEmail() {
		return this.userData.optString("email");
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
		return this.userData.optString("profile_image_url");
	}
	
	@Override
	public String getRaveId() {
		return this.userData.optString("uuid");
	}

	@Override
	public String getRealName() {
		return this.userData.optString("name");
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
		return this.userData.optString("username");
	}

	@Override
	public boolean isGuest() {
		return false;
	}

	@Override
	public RaveUserState getAccountState() {
		// The state text is upper-cased and matched to a RaveUserState constant by name, so a
		// lower-case state maps the same as its upper-case form; text with no matching constant
		// makes valueOf throw IllegalArgumentException.
		String state = this.userData.optString("state");
		// optString yields an empty string when the key is missing
		if (state != null && !state.isEmpty()) {
			return RaveUserState.valueOf(state.toUpperCase());
		} else {
			return RaveUserState.NONE;
		}
	}

	/**
	 * All setters are no-ops, so the backing JSON is never written.
	 */
	@Override
	public void setBirthdate(Date birthdate) {
	}

	@Override
	public void setDisplayName(String displayName) {
	}

	@Override
	public void setEmail(String email) {
	}

	@Override
	public void setGender(String gender) {
	}
	
	@Override
	public void setPictureURL(String pictureUrl) {
	}
	
	@Override
	public void setRealName(String name) {
	}

	@Override
	public void setUsername(String username) {
	}
}
