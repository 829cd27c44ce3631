package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * External contact data container used throughout the uSDK
 * 
 * <p>
 * There are two types of Contact objects: <br/>
 * <ul>
 * <li>Raveless - A construct to validate third party contacts as Rave Users
 * <li>Raveful - A Rave User (locally maintained) that may have a relationship (or not) to the Current User
 * </ul>
 */
public class RaveContactImpl implements RaveContact {

	private HashMap<String, String> externalIds;
	
	/**
	 * Sources of a Raveless contact; Raveful contacts use the sources of their contact data
	 */
	private List<String> source;

	private Contact daoContact;

	private String displayName;

	private String externalKey;

	private String pictureURL;

	private RaveUserImpl user;

	/**
	 * Raveful
	 */
	public RaveContactImpl(Contact daoC) {
		this.daoContact = daoC;
		this.user = new RaveUserImpl(daoC.user);
		this.externalIds = new HashMap<String, String>();
		externalIds.put("Facebook", user.getFacebookId());
		externalIds.put("Google+", user.getGoogleId());
		externalIds.put("Twitter", user.getTwitterId());
		externalIds.put("Google", user.getGoogleId());
	}

	/**
	 * Raveless
	 * 
	 * @param source
	 * @param id
	 * @param displayName
	 * @param pictureURL
	 */
	public RaveContactImpl(String source, String id, String displayName, String pictureURL) {
		this.source = new ArrayList<String>();
		this.source.add(source);
		this.externalIds = new HashMap<String, String>();
		this.externalIds.put(source, id);
		this.displayName = displayName;
		this.pictureURL = pictureURL;
		this.externalKey = source + ":" + id;
	}

	private boolean sourceContains(String name) {
		List<String> src = getSource();
		return src != null && src.contains(name);
	}

	@Override
	public String getDisplayName() {
		return daoContact != null ? daoContact.user.getDisplayName() : displayName;
	}

	@Override
	public HashMap<String, String> getExternalIds() {
		return externalIds;
	}

	@Override
	public String getKey() {
		return daoContact != null ? daoContact.user.getUuid() : externalKey;
	}

	@Override
	public String getPictureURL() {
		return daoContact != null ? daoContact.user.getPImageUrl() : pictureURL;
	}
	
	@Override
	public String getRaveId() {
		return daoContact != null ? daoContact.user.getUuid() : null;
	}

	@Override
	public List<String> getSource() {
		return daoContact != null ? daoContact.source : source;
	}

	@Override
	public String getThirdPartySource() {
		return daoContact != null ? user.getDaoUser().getThirdPartySource() : null;
	}

	@Override
	public RaveUser getUser() {
		return user;
	}

	@Override
	public boolean isEmail() {
		return sourceContains("contacts");
	}

	@Override
	public boolean isFacebook() {
		return sourceContains("facebook");
	}

	@Override
	public boolean isGoogleIdentity() {
		return sourceContains("google");
	}

	@Override
	public boolean isGooglePlus() {
		return sourceContains("gplus");
	}

	@Override
	public boolean isMidaLor() {
		return sourceContains("gg");
	}
	
	public boolean isTwitter() {
		return sourceContains("twitter");
	}

	public void setContactData(Contact contact) {
		this.daoContact = contact;
	}

}
