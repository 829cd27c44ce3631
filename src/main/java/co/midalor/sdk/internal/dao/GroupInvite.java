/*
 * Holds one group invitation as a plain bean that Jackson fills from JSON and that GroupInviteDao
 * stores as a row in GROUP_INVITE. Unknown JSON fields are skipped, and three properties are
 * mapped to snake_case JSON names. The id accessors are excluded from JSON, so id only ever comes
 * from the local database. The eight-argument constructor takes values in the same order as the
 * table's columns, which is how the DAO rebuilds an invite from a cursor row.
 */
package co.midalor.sdk.internal.dao;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An invitation to the group named by key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupInvite implements java.io.Serializable {

    /**
     * After an insert with a null id, the DAO fills this with the rowid SQLite generated.
     */
    private Long id;
    private String key;
    private String uuid;
    private String name;
    private String username;
    private String displayName;
    private String profileImageUrl;
    /**
     * Kept as the raw string from the sent_at field; nothing here parses it into a date.
     */
    private String sentAt;

    public GroupInvite() {
    }

    public GroupInvite(Long id) {
        this.id = id;
    }

    public GroupInvite(Long id, String key, String uuid, String name, String username, String displayName, String profileImageUrl, String sentAt) {
        this.id = id;
        this.key = key;
        this.uuid = uuid;
        this.name = name;
        this.username = username;
        this.displayName = displayName;
        this.profileImageUrl = profileImageUrl;
        this.sentAt = sentAt;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @JsonProperty("display_name")
    public String getDisplayName() {
        return displayName;
    }

    @JsonProperty("display_name")
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @JsonProperty("profile_image_url")
    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    @JsonProperty("profile_image_url")
    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    @JsonProperty("sent_at")
    public String getSentAt() {
        return sentAt;
    }

    @JsonProperty("sent_at")
    public void setSentAt(String sentAt) {
        this.sentAt = sentAt;
    }

}
