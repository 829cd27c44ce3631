/*
 * Fetches the invitations of a group with a GET and an empty body, reading the reply as a
 * GetGroupJoinInvitesResponseEntity; setKey picks the group.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * Action class that retrieves group invitation information from network
 */
public class GetGroupJoinInvites extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";
    private String groupKey;

    public GetGroupJoinInvites() {
        this(PATH);
    }

    public GetGroupJoinInvites(String path) {
        super(path, ActionMethod.GET, GetGroupJoinInvitesResponseEntity.class);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    public String getGroupKey() {
        return groupKey;
    }

    @Override
    public String getPath() {
        // Key "abc" gives "groups/abc/invites", the collection under which CreateGroupInvite adds
        // one entry per uuid.
        return "groups/" + groupKey + "/invites";
    }
}
