package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.Serializable;

/**
 * One group, as returned by GetGroup, CreateGroup and ModifyGroup. JSON: {"data":{"group":{...}}}.
 */
public class GetGroupResponseEntity extends BaseResponseEntity<GetGroupResponseEntity.GroupContainer> {

    /**
     * Holds the group under the "group" key.
     */
    public static class GroupContainer implements Serializable {
        private Group group;

        public Group getGroup() {
            return group;
        }

        public void setGroup(Group group) {
            this.group = group;
        }
    }
}
