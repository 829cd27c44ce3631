package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.Serializable;

/**
 * One member of a group. JSON: {"data":{"user":{GroupMember...}}}.
 */
public class GetGroupMemberResponseEntity extends BaseResponseEntity<GetGroupMemberResponseEntity.GroupMemberContainer> {

    /**
     * Holds the member under the "user" key.
     */
    public static class GroupMemberContainer implements Serializable {
        private GroupMember user;

        public GroupMember getUser() {
            return user;
        }

        public void setUser(GroupMember user) {
            this.user = user;
        }
    }
}
