/*
 * Describes a DELETE without a request body for one user's invite to a group. GroupsApiController
 * uses it both to revoke another user's invite and to reject the current user's own.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class RevokeGroupInvite extends AbsNetworkAction<EmptyRequestEntity> {
	private static final String PATH = "groups/";
	
	private String groupKey;	
	private String uuid;
	
	public RevokeGroupInvite() {
		this(PATH);
	}

	public RevokeGroupInvite(String pathPrefix) {
		super(pathPrefix, ActionMethod.DELETE, BaseResponseEntity.class);
	}

	/**
	 * With key "g1" and uuid "u2" this yields "groups/g1/invites/u2". Both setters must run before
	 * the path is read.
	 */
	@Override
	public String getPath() {
		return PATH+ groupKey + "/invites" + "/" + uuid;
	}
	
	public void setKey(String value) {
		groupKey = value;
	}
	
	public void setUuid(String value) {
		uuid = value;
	}
}
