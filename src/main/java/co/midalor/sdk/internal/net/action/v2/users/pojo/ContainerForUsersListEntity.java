/*
 * Jackson fills this from the object under "data" in a CheckUser answer; keys other than "users"
 * are ignored, and users stays null when the key is missing.
 */
package co.midalor.sdk.internal.net.action.v2.users.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Holds a list of users under the "users" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContainerForUsersListEntity implements Serializable {

    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
