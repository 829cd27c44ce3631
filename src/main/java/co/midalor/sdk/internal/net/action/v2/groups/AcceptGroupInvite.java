/*
 * Sends a PUT with an empty body to accept a group invitation and reads the reply as a
 * BaseResponseEntity; setKey supplies the only changing part of the path.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Class responsible to accept group invitation
 */
public class AcceptGroupInvite extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";
    private String groupKey;

    public AcceptGroupInvite() {
        this(PATH);
    }

    public AcceptGroupInvite(String path) {
        super(path, ActionMethod.PUT, BaseResponseEntity.class);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    @Override
    public String getPath() {
        // For key "abc" the path is "groups/abc/invites/accept"; the path given to the constructor
        // plays no part in this string.
        return "groups/" + groupKey + "/invites/accept";
    }
}
