/*
 * Reads a group's blocked users with a GET and parses the reply as a
 * GetGroupBlockedUsersResponseEntity; its request type parameter is Object rather than
 * EmptyRequestEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;

public class GetGroupBlockedUsers extends AbsNetworkAction<Object> {
    private static final String PATH = "groups/";
    private String groupKey;

    public GetGroupBlockedUsers() {
        this(PATH);
    }

    public GetGroupBlockedUsers(String path) {
        super(path, ActionMethod.GET, GetGroupBlockedUsersResponseEntity.class);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    public String getGroupKey() {
        return groupKey;
    }

    @Override
    public String getPath() {
        // Key "abc" gives "groups/abc/blocked", the same path that CreateGroupUserBlock sends its
        // POST to.
        return "groups/" + groupKey + "/blocked";
    }
}
