/*
 * Builds a PUT request with an empty body that accepts one user's application to join a group, and
 * reads the reply as a BaseResponseEntity. Call setKey and setUuid before getPath, because the
 * path is built from those two fields.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class AcceptGroupApplication extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";
    private String uuid;
    private String groupKey;

    public AcceptGroupApplication() {
        this(PATH);
    }

    public AcceptGroupApplication(String path) {
        super(path, ActionMethod.PUT, BaseResponseEntity.class);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getPath() {
        // With key "abc" and uuid "u1" this yields "groups/abc/applications/u1/accept"; a field
        // left unset appears as the text null.
        return "groups/" + groupKey + "/applications/" + uuid + "/accept";
    }
}
