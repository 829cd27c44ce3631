/*
 * Submits an application to join a group as a POST with an empty body and expects a
 * BaseResponseEntity in reply; setKey picks the group.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class CreateGroupApplication extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";
    private String groupKey;

    public CreateGroupApplication() {
        this(PATH);
    }

    public CreateGroupApplication(String path) {
        super(path, ActionMethod.POST, BaseResponseEntity.class);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    @Override
    public String getPath() {
        // Key "abc" yields "groups/abc/applications", the same path GetGroupApplications reads
        // with GET.
        return "groups/" + groupKey + "/applications";
    }
}
