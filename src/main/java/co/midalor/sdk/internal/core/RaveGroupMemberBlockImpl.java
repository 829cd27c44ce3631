/*
 * Adapts a cached GroupMemberBlock record to RaveGroupMemberBlock by forwarding each getter,
 * reporting the record's key as the group key, its uuid as the Rave id and its name as the
 * username.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupMemberBlock;
import co.midalor.sdk.internal.dao.GroupMemberBlock;

public class RaveGroupMemberBlockImpl implements RaveGroupMemberBlock {
	GroupMemberBlock groupMemberBlock;
	
	public RaveGroupMemberBlockImpl(GroupMemberBlock groupMemberBlock) {
		super();
		// There is no null check, so a null record is accepted here and makes every getter throw
		// NullPointerException.
		this.groupMemberBlock = groupMemberBlock;
	}

	@Override
	public String getDisplayName() {
		return this.groupMemberBlock.getDisplayName();
	}

	@Override
	public String getGroupKey() {
		return this.groupMemberBlock.getKey();
	}

	@Override
	public String getProfilePictureUrl() {
		return this.groupMemberBlock.getProfileImageUrl();
	}

	@Override
	public String getRaveId() {
		return this.groupMemberBlock.getUuid();
	}

	@Override
	public String getUsername() {
		return this.groupMemberBlock.getName();
	}
}
