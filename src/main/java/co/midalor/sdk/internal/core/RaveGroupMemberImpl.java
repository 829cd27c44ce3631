/*
 * Adapts a cached GroupMember record to RaveGroupMember by forwarding each getter, with the
 * record's key as group key and uuid as Rave id. Unlike the invite and block wrappers, the
 * username comes from the record's username field rather than its name.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupMember;
import co.midalor.sdk.internal.dao.GroupMember;

public class RaveGroupMemberImpl implements RaveGroupMember {
	GroupMember groupUser;

	public RaveGroupMemberImpl(GroupMember groupUser) {
		super();
		this.groupUser = groupUser;
	}

	@Override
	public String getDisplayName() {
		return this.groupUser.getDisplayName();
	}

	@Override
	public String getGroupKey() {
		return this.groupUser.getKey();
	}

	@Override
	public String getProfilePictureUrl() {
		return this.groupUser.getProfileImageUrl();
	}

	@Override
	public String getRaveId() {
		return this.groupUser.getUuid();
	}

	@Override
	public String getRole() {
		return this.groupUser.getRole();
	}

	@Override
	public String getUsername() {
		return this.groupUser.getUsername();
	}	
}
