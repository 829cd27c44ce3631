/*
 * Describes a DELETE that lifts blocks on users in a group. Unlike the other DELETE actions in
 * this package, it carries a body: a CreateGroupBlockRequestEntity listing the users.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupBlockRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class RevokeGroupUserBlock extends AbsNetworkAction<CreateGroupBlockRequestEntity> {
	private static final String PATH = "groups/";
	
	private String groupKey;

	public RevokeGroupUserBlock() {
		this(PATH);
	}

	public RevokeGroupUserBlock(String pathPrefix) {
		super(pathPrefix, ActionMethod.DELETE, BaseResponseEntity.class);
	}
	
	public String getGroupKey() {
		return groupKey;
	}

	/**
	 * The path names only the group, for example "groups/g1/blocked"; which users are unblocked is
	 * decided by the body alone.
	 */
	@Override
	public String getPath() {
		return PATH+ groupKey + "/blocked";
	}
	
	public void setKey(String value) {
		groupKey = value;
	}
}
