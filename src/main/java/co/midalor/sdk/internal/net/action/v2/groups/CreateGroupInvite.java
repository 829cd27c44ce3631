/*
 * Invites one user to a group with a POST that carries an empty body and expects a
 * BaseResponseEntity in reply. The group comes from setKey and the invited user from setUuid.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class CreateGroupInvite extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";
    private String uuid;
    private String groupKey;

    public CreateGroupInvite() {
        this(PATH);
    }

    public CreateGroupInvite(String path) {
        super(path, ActionMethod.POST, BaseResponseEntity.class);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getPath() {
        // Key "abc" and uuid "u1" give "groups/abc/invites/u1"; a field left unset is joined in as
        // the text null.
        return "groups/" + groupKey + "/invites/" + uuid;
    }
}
