/*
 * Changes one member's role in a group with a PUT whose body is a ChangeGroupRoleRequestEntity,
 * expecting a BaseResponseEntity back. The group key and member uuid set on the action form the
 * path, while the nested builder fills the body with the new GroupRole. All of these must be set
 * before getPath and the body are used.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ChangeGroupRoleRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Class responsible to update user group role information on network
 */
public class ChangeGroupMemberRole extends AbsNetworkAction<ChangeGroupRoleRequestEntity> {
    private static final String PATH = "groups/";
    private String groupKey;
    private String uuid;

    public ChangeGroupMemberRole() {
        this(PATH);
    }

    public ChangeGroupMemberRole(String path) {
        super(path, ActionMethod.PUT, BaseResponseEntity.class);
    }

    @Override
    public String getPath() {
        // Key "abc" and uuid "u1" give "groups/abc/change_role/u1"; a field left unset is joined
        // in as the text null.
        return "groups/" + groupKey + "/change_role/" + uuid;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public static class ChangeGroupRoleEntityBuilder extends IAction.RequestEntityBuilder<ChangeGroupRoleRequestEntity> {

        @Override
        public ChangeGroupRoleRequestEntity initRequestEntityBuilder() {
            pEntity = new ChangeGroupRoleRequestEntity();
            return pEntity;
        }

        public void setRole(GroupRole role) {
            pEntity.setRole(role);
        }
    }
}
