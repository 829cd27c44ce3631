/*
 * Lists the members of a group with a GET and an empty body, reading the reply as a
 * GetGroupMembersResponseEntity; setKey picks the group.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * Action class for the group members endpoint
 */
public class GetGroupMembers extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";
    private String groupKey;

    public GetGroupMembers() {
        this(PATH);
    }

    public GetGroupMembers(String path) {
        super(path, ActionMethod.GET, GetGroupMembersResponseEntity.class);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    public String getGroupKey() {
        return groupKey;
    }

    @Override
    public String getPath() {
        // Key "abc" gives "groups/abc/members"; adding "/" and a uuid to this gives the path
        // GetGroupMember uses.
        return "groups/" + groupKey + "/members";
    }
}
