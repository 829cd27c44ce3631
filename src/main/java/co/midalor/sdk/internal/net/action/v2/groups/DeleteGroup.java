/*
 * Deletes a group with a DELETE request that has an empty body and expects a BaseResponseEntity in
 * reply; setKey picks the group.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class DeleteGroup extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";
    private String groupKey;

    public DeleteGroup() {
        this(PATH);
    }

    public DeleteGroup(String path) {
        super(path, ActionMethod.DELETE, BaseResponseEntity.class);
    }

    @Override
    public String getPath() {
        // Key "abc" gives "groups/abc", the same path GetGroup uses; without setKey the path
        // becomes "groups/null".
        return "groups/" + groupKey;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setKey(String key) {
        groupKey = key;
    }
}
