/*
 * Fetches one member's record in a group with a GET and an empty body, reading the reply as a
 * GetGroupMemberResponseEntity. The path needs both fields, so call setKey and setUuid before
 * getPath.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * Class responsible to retrieve group information for specific user from network
 */
public class GetGroupMember extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups/";
    private String uuid;
    private String groupKey;

    public GetGroupMember() {
        this(PATH);
    }

    public GetGroupMember(String path) {
        super(path, ActionMethod.GET, GetGroupMemberResponseEntity.class);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getPath() {
        // Key "abc" and uuid "u1" give "groups/abc/members/u1"; either field left unset appears as
        // the text null.
        return "groups/" + groupKey + "/members/" + uuid;
    }
}
