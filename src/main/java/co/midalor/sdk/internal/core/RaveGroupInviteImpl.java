/*
 * Adapts a cached GroupInvite record to the public RaveGroupInvite interface by forwarding each
 * getter to it. Along the way the record's key becomes the group key, its uuid the Rave id and its
 * name the username.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupInvite;
import co.midalor.sdk.internal.dao.GroupInvite;

public class RaveGroupInviteImpl implements RaveGroupInvite {
	GroupInvite groupInviteDao;
	
	public RaveGroupInviteImpl(GroupInvite groupInviteDao) {
		super();
		// Only a reference is kept, so every getter reads the record's current values.
		this.groupInviteDao = groupInviteDao;
	}

	@Override
	public String getDisplayName() {
		return this.groupInviteDao.getDisplayName();
	}

	@Override
	public String getGroupKey() {
		return this.groupInviteDao.getKey();
	}

	@Override
	public String getProfilePictureUrl() {
		return this.groupInviteDao.getProfileImageUrl();
	}

	@Override
	public String getRaveId() {
		return this.groupInviteDao.getUuid();
	}

	@Override
	public String getSentAt() {
		return this.groupInviteDao.getSentAt();
	}

	@Override
	public String getUsername() {
		return this.groupInviteDao.getName();
	}
}
