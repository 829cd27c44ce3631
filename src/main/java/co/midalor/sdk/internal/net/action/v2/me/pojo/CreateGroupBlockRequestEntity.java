/*
 * Holds the uuid list of users a group block request names, through a plain getter and setter
 * pair.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Body of CreateGroupUserBlock and RevokeGroupUserBlock: {"users":[uuid, ...]}.
 */
public class CreateGroupBlockRequestEntity implements Serializable {

    /**
     * Typed as ArrayList, so callers must pass that class rather than any List.
     */
    private ArrayList<String> users;

    public ArrayList<String> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<String> users) {
        this.users = users;
    }
}
