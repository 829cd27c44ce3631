/*
 * Describes a PUT that replaces a group's settings. The request body is a CreateGroupRequestEntity
 * and the response is read as a GetGroupResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupRequestEntity;

public class ModifyGroup extends AbsNetworkAction<CreateGroupRequestEntity> {
	private static final String PATH = "groups/";
	
	private String groupKey;
	
	public ModifyGroup() {
		this(PATH);
	}

	public ModifyGroup(String pathPrefix) {
		super(pathPrefix, ActionMethod.PUT, GetGroupResponseEntity.class);
	}
	
	public String getGroupKey() {
		return groupKey;
	}
	
	public void setKey(String value) {
		groupKey = value;
	}

	/**
	 * Joins the "groups/" constant and the key from setKey, so "team1" gives "groups/team1". If
	 * setKey was never called, the path ends in "null".
	 */
	@Override
	public String getPath() {
		return PATH+ groupKey;
	}


}
