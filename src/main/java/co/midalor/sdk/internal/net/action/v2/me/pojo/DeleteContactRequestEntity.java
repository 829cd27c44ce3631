package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Serializable;

/**
 * Body of DeleteContact: {"user":{"uuid":..}}. User leaves its null fields out.
 */
public class DeleteContactRequestEntity implements Serializable {

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
