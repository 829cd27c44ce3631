/*
 * Lists the applications to join a group with a GET and an empty body, reading the reply as a
 * GetGroupApplicationsResponseEntity. setKey picks the group.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * Class responsible to get group applications from network
 */
public class GetGroupApplications extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";
    private String groupKey;

    public GetGroupApplications() {
        this(PATH);
    }

    public GetGroupApplications(String path) {
        super(path, ActionMethod.GET, GetGroupApplicationsResponseEntity.class);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    public String getGroupKey() {
        return groupKey;
    }

    @Override
    public String getPath() {
        // Key "abc" gives "groups/abc/applications", the same path CreateGroupApplication posts
        // to; only the method differs.
        return "groups/" + groupKey + "/applications";
    }
}
