package co.midalor.sdk.internal.core.auth;

import co.midalor.sdk.core.RaveUser;

/**
 * The saved identity of the current user: Rave id, session id, names, account state and whether
 * the user logged out. RaveLoginSystem keeps it in shared preferences.
 */
public class RaveMetaUser {
    private static final String TAG = "RaveMetaUser";

    private String raveId;
    private String sid;
    private String username;
    private String displayName;
    /**
     * ANONYMOUS, like a user read back from empty preferences, so a new instance saves and
     * restores unchanged.
     */
    private RaveUser.RaveUserState state = RaveUser.RaveUserState.ANONYMOUS;
    private boolean didLogOut;

    /**
     * An empty meta user that has not logged out.
     */
    public RaveMetaUser() {
    }

    /**
     * An empty meta user keeping the logged-out flag.
     */
    public RaveMetaUser(boolean didLogOut) {
        this.didLogOut = didLogOut;
    }

    public String getRaveId() {
        return raveId;
    }

    public void setRaveId(String raveId) {
        this.raveId = raveId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public RaveUser.RaveUserState getState() {
        return state;
    }

    public void setState(RaveUser.RaveUserState state) {
        this.state = state;
    }

    /**
     * @return whether the user logged out explicitly
     */
    public boolean didLogOut() {
        return didLogOut;
    }

    public void setDidLogOut(boolean didLogOut) {
        this.didLogOut = didLogOut;
    }

    @Override
    public String toString() {
        return "RaveMetaUser{raveId=" + raveId + ", sid=" + (sid == null ? "null" : "set") + ", username=" + username
                + ", displayName=" + displayName + ", state=" + state + ", didLogOut=" + didLogOut + "}";
    }
}
