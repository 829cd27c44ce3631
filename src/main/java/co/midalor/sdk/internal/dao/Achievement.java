/*
 * Serializable holder for one achievement, filled either from JSON by Jackson or from a row of the
 * ACHIEVEMENT table by AchievementDao. Jackson skips unknown JSON properties, reads image_url into
 * imageUrl and never touches id, so server data cannot overwrite the local row key.
 */
package co.midalor.sdk.internal.dao;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A cached achievement of the application, looked up by key or uuid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Achievement implements java.io.Serializable {

    /**
     * Local row key. It stays null until the entity is inserted, and then
     * AchievementDao.updateKeyAfterInsert sets it to the SQLite row id.
     */
    private Long id;
    private String key;
    private String name;
    private String description;
    private Integer sorter;
    /**
     * A boxed Boolean, so null means the value is unknown. It is stored as 1, 0 or NULL in an
     * INTEGER column.
     */
    private Boolean unlocked;
    private String imageUrl;
    private String uuid;

    public Achievement() {
    }

    public Achievement(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order 0 to 7 that AchievementDao.readEntity reads, so
     * reordering either side would swap fields.
     */
    public Achievement(Long id, String key, String name, String description, Integer sorter, Boolean unlocked, String imageUrl, String uuid) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.description = description;
        this.sorter = sorter;
        this.unlocked = unlocked;
        this.imageUrl = imageUrl;
        this.uuid = uuid;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getSorter() {
        return sorter;
    }

    public void setSorter(Integer sorter) {
        this.sorter = sorter;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * Both accessors carry the same JSON name, so image_url is used for both reading and writing.
     */
    @JsonProperty("image_url")
    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("image_url")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
