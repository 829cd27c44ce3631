package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import java.io.Serializable;

/**
 * Body of ChangeGroupMemberRole: {"role":"ADMIN"}, the role by enum name.
 */
public class ChangeGroupRoleRequestEntity implements Serializable {

    private GroupRole role;

    public GroupRole getRole() {
        return role;
    }

    public void setRole(GroupRole role) {
        this.role = role;
    }
}
