/*
 * Carries one group between JSON, bound by Jackson, and the GROUPS table, written and read by
 * GroupDao. Jackson fills the server fields through setters with snake_case names and skips
 * unknown keys. The local id and the isUserMember flag are excluded from JSON in both directions,
 * so only local code and GroupDao set them. The twelve-argument constructor takes values in the
 * table's column order, and the flags are Boolean objects so that an unset flag stays null through
 * storage instead of turning into false.
 */
package co.midalor.sdk.internal.dao;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A cached group, found by its key. The key, display_name and is_* flags use the names the
 * group requests send; isUserMember is local and marks the groups of the current user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group implements java.io.Serializable {

    /**
     * Local row id, null before the first insert; GroupDao sets it from the assigned row id.
     */
    private Long id;
    private String key;
    /**
     * The group_id value from JSON, held apart from key and from the local row id.
     */
    private String groupId;
    private String displayName;
    /**
     * Null means the flag was absent; GroupDao stores true as 1, false as 0 and null as NULL.
     */
    private Boolean isPrivate;
    private Boolean isVisible;
    private Boolean isClosed;
    private Boolean isAdmin;
    private String accountHandle;
    private String appId;
    /**
     * Bound under the plain name scope; it is the only server field here besides key without a
     * snake_case mapping.
     */
    private String scope;
    /**
     * Never read from or written to JSON, so a group built by Jackson has it null until local code
     * sets it.
     */
    private Boolean isUserMember;

    public Group() {
    }

    public Group(Long id) {
        this.id = id;
    }

    public Group(Long id, String key, String groupId, String displayName, Boolean isPrivate, Boolean isVisible, Boolean isClosed, Boolean isAdmin, String accountHandle, String appId, String scope, Boolean isUserMember) {
        this.id = id;
        this.key = key;
        this.groupId = groupId;
        this.displayName = displayName;
        this.isPrivate = isPrivate;
        this.isVisible = isVisible;
        this.isClosed = isClosed;
        this.isAdmin = isAdmin;
        this.accountHandle = accountHandle;
        this.appId = appId;
        this.scope = scope;
        this.isUserMember = isUserMember;
    }

    @JsonIgnore
    public Long getId() {
        return id;
    }

    @JsonIgnore
    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("group_id")
    public String getGroupId() {
        return groupId;
    }

    @JsonProperty("group_id")
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @JsonProperty("display_name")
    public String getDisplayName() {
        return displayName;
    }

    @JsonProperty("display_name")
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @JsonProperty("is_private")
    public Boolean getIsPrivate() {
        return isPrivate;
    }

    @JsonProperty("is_private")
    public void setIsPrivate(Boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    @JsonProperty("is_visible")
    public Boolean getIsVisible() {
        return isVisible;
    }

    @JsonProperty("is_visible")
    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    @JsonProperty("is_closed")
    public Boolean getIsClosed() {
        return isClosed;
    }

    @JsonProperty("is_closed")
    public void setIsClosed(Boolean isClosed) {
        this.isClosed = isClosed;
    }

    @JsonProperty("is_admin")
    public Boolean getIsAdmin() {
        return isAdmin;
    }

    @JsonProperty("is_admin")
    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    @JsonProperty("account_handle")
    public String getAccountHandle() {
        return accountHandle;
    }

    @JsonProperty("account_handle")
    public void setAccountHandle(String accountHandle) {
        this.accountHandle = accountHandle;
    }

    @JsonProperty("app_id")
    public String getAppId() {
        return appId;
    }

    @JsonProperty("app_id")
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @JsonIgnore
    public Boolean getIsUserMember() {
        return isUserMember;
    }

    @JsonIgnore
    public void setIsUserMember(Boolean isUserMember) {
        this.isUserMember = isUserMember;
    }

}
