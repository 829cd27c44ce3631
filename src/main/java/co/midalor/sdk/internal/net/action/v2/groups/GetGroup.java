/*
 * Fetches one group by key with a GET and an empty body, reading the reply as a
 * GetGroupResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

public class GetGroup extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";
    private String groupKey;

    public GetGroup() {
        this(PATH);
    }

    public GetGroup(String path) {
        super(path, ActionMethod.GET, GetGroupResponseEntity.class);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    @Override
    public String getPath() {
        // Key "abc" yields "groups/abc"; setKey must be called first or this part of the path
        // reads null.
        return "groups/" + groupKey;
    }
}
