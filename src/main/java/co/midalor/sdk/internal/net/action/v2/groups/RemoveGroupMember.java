/*
 * Describes a DELETE without a request body that removes one user from a group. The reply is read
 * as a BaseResponseEntity, and getters expose the key and user id that were set.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class RemoveGroupMember extends AbsNetworkAction<EmptyRequestEntity> {
	private static final String PATH = "groups/";
	
	private String groupKey;
	private String uuid;

	public RemoveGroupMember() {
		this(PATH);
	}

	public RemoveGroupMember(String pathPrefix) {
		super(pathPrefix, ActionMethod.DELETE, BaseResponseEntity.class);
	}
	
	public String getGroupKey() {
		return groupKey;
	}

	/**
	 * With key "g1" and uuid "u2" this yields "groups/g1/members/u2". If either setter was
	 * skipped, the text "null" takes its place.
	 */
	@Override
	public String getPath() {
		return PATH+ groupKey + "/members/" + uuid;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setKey(String value) {
		groupKey = value;
	}
	
	public void setUuid(String value) {
		uuid = value;
	}
}
