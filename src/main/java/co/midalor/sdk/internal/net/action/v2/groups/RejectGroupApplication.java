/*
 * Describes a DELETE without a request body that rejects one user's application to a group. The
 * reply is read as a BaseResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class RejectGroupApplication extends AbsNetworkAction<EmptyRequestEntity> {
	private static final String PATH = "groups/";
	
	private String groupKey;
	private String uuid;
	
	public RejectGroupApplication() {
		this(PATH);
	}

	public RejectGroupApplication(String pathPrefix) {
		super(pathPrefix, ActionMethod.DELETE, BaseResponseEntity.class);
	}

	/**
	 * With key "g1" and uuid "u2" this yields "groups/g1/applications/u2". Both setters must run
	 * before this is read, or "null" lands in the path.
	 */
	@Override
	public String getPath() {
		return PATH+ groupKey + "/applications/" + uuid;
	}
	
	public void setKey(String value) {
		groupKey = value;
	}
	
	public void setUuid(String value) {
		uuid = value;
	}

}
