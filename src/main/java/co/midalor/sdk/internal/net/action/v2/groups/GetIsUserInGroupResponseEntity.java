package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.Serializable;

/**
 * Membership check answer. JSON: {"data":{"is_member":"true"}}; only the string "true" means member.
 */
public class GetIsUserInGroupResponseEntity extends BaseResponseEntity<GetIsUserInGroupResponseEntity.UserInGroupContainer> {

    /**
     * Holds the "is_member" value as the server sends it.
     */
    public static class UserInGroupContainer implements Serializable {
        public String is_member;
    }
}
