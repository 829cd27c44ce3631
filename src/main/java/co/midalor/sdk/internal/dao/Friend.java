/*
 * Holds one friend record as a plain entity registered with the session above, with a boxed Long
 * key and seven string fields read and written through getters and setters.
 */
package co.midalor.sdk.internal.dao;

/**
 * Unlike Leaderboard it does not implement Serializable, so Java object serialization rejects it
 * as it stands.
 */
public class Friend {

    /**
     * Boxed so it can hold null; with the no-argument constructor every field, this one included,
     * starts as null.
     */
    private Long id;
    private String raveId;
    private String listKey;
    private String realname;
    private String username;
    private String pImageUrl;
    private String displayName;
    private String sources;

    public Friend() {
    }

    /**
     * Sets only the key; every other field stays null until its setter is called.
     */
    public Friend(Long id) {
        this.id = id;
    }

    /**
     * Takes the fields in declaration order and stores each as given, nulls included, with no
     * checks.
     */
    public Friend(Long id, String raveId, String listKey, String realname, String username, String pImageUrl, String displayName, String sources) {
        this.id = id;
        this.raveId = raveId;
        this.listKey = listKey;
        this.realname = realname;
        this.username = username;
        this.pImageUrl = pImageUrl;
        this.displayName = displayName;
        this.sources = sources;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRaveId() {
        return raveId;
    }

    public void setRaveId(String raveId) {
        this.raveId = raveId;
    }

    public String getListKey() {
        return listKey;
    }

    public void setListKey(String listKey) {
        this.listKey = listKey;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPImageUrl() {
        return pImageUrl;
    }

    public void setPImageUrl(String pImageUrl) {
        this.pImageUrl = pImageUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSources() {
        return sources;
    }

    public void setSources(String sources) {
        this.sources = sources;
    }

}
