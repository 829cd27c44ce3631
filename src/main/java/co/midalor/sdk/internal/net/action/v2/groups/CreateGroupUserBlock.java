/*
 * Blocks users in a group with a POST to the group's blocked list, sending a
 * CreateGroupBlockRequestEntity and reading a BaseResponseEntity. The group key is held on the
 * action and shapes the path. The users to block go in the body through the nested builder, so one
 * request can carry several users.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupBlockRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.ArrayList;

/**
 * Adds group member block on network
 */
public class CreateGroupUserBlock extends AbsNetworkAction<CreateGroupBlockRequestEntity> {
    private static final String PATH = "groups/";
    private String groupKey;

    public CreateGroupUserBlock() {
        this(PATH);
    }

    public CreateGroupUserBlock(String path) {
        super(path, ActionMethod.POST, BaseResponseEntity.class);
    }

    @Override
    public String getPath() {
        // Key "abc" gives "groups/abc/blocked", the same path GetGroupBlockedUsers reads with GET.
        return "groups/" + groupKey + "/blocked";
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setKey(String key) {
        groupKey = key;
    }

    public static class CreateGroupMemberBlockEntityBuilder extends IAction.RequestEntityBuilder<CreateGroupBlockRequestEntity> {

        @Override
        public CreateGroupBlockRequestEntity initRequestEntityBuilder() {
            // pEntity must be assigned here before setUsers runs, because setUsers writes the list
            // into it.
            pEntity = new CreateGroupBlockRequestEntity();
            return pEntity;
        }

        public void setUsers(ArrayList<String> users) {
            pEntity.setUsers(users);
        }
    }
}
