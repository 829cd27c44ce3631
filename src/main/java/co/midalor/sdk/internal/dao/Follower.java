/*
 * Plain data holder for one row of the FOLLOWER table: a row id plus eight Strings that
 * FollowerDao binds and reads by fixed ordinal. It checks nothing, so any field may be null. The
 * DAO stores null as SQL NULL and reads it back as null.
 */
package co.midalor.sdk.internal.dao;

/**
 * A follower or followed user (type "follower" or "following") of the list named by listKey;
 * sources is a comma-separated list.
 */
public class Follower {

    private Long id;
    private String raveId;
    private String listKey;
    /**
     * Kept as free text, and nothing here restricts it to particular values.
     */
    private String type;
    private String realname;
    private String username;
    /**
     * Exposed as getPImageUrl and setPImageUrl, the names FollowerDao calls, so renaming the field
     * means renaming those too.
     */
    private String pImageUrl;
    private String displayName;
    /**
     * Stored as a single string, and splitting it on commas is left to the caller.
     */
    private String sources;

    public Follower() {
    }

    public Follower(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the FOLLOWER column order, ordinals 0 to 8, which FollowerDao.readEntity
     * relies on when it passes cursor values positionally.
     */
    public Follower(Long id, String raveId, String listKey, String type, String realname, String username, String pImageUrl, String displayName, String sources) {
        this.id = id;
        this.raveId = raveId;
        this.listKey = listKey;
        this.type = type;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
