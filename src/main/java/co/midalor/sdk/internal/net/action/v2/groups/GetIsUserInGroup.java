/*
 * Asks whether one user belongs to a group with a GET and an empty body, reading the reply as a
 * GetIsUserInGroupResponseEntity. Both the group key and the user uuid go into the path.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * Class responsible to retrieve user group membership information from network
 */
public class GetIsUserInGroup extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";
    private String groupKey;
    private String uuid;

    public GetIsUserInGroup() {
        this(PATH);
    }

    public GetIsUserInGroup(String path) {
        super(path, ActionMethod.GET, GetIsUserInGroupResponseEntity.class);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getPath() {
        // Key "abc" and uuid "u1" give "groups/abc/is_member/u1"; a field left unset is joined in
        // as the text null.
        return "groups/" + groupKey + "/is_member/" + uuid;
    }
}
