/*
 * Holds one leaderboard record as a serializable entity registered with the session above. It has
 * a Long key, three strings, seven Integer fields, a Date and a Boolean, each with a getter and a
 * setter. All values are boxed, so any of them may be null, and the full constructor simply stores
 * what it is given.
 */
package co.midalor.sdk.internal.dao;

/**
 * Serialization works because every field type (Long, String, Integer, Date, Boolean) is itself
 * serializable; with no declared serialVersionUID, the runtime computes one from the class shape.
 */
public class Leaderboard implements java.io.Serializable {

    private Long id;
    private String key;
    private String name;
    private String description;
    /**
     * The Integer fields are boxed, so unboxing one, as in int n = getEntries(), throws a
     * NullPointerException when the value is null.
     */
    private Integer sorter;
    private Integer entries;
    private Integer globalPosition;
    private Integer contactsPosition;
    private Integer highScore;
    private java.util.Date highScoreTimestamp;
    /**
     * Read through getIsAsc; a null here means the value was never set, and if (getIsAsc()) throws
     * a NullPointerException in that case.
     */
    private Boolean isAsc;
    private Integer version;
    private Integer latestVersion;

    public Leaderboard() {
    }

    /**
     * Sets only the key; the other twelve fields stay null.
     */
    public Leaderboard(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field declaration order; swapping two Integer arguments, such as
     * globalPosition and contactsPosition, still compiles because they share a type.
     */
    public Leaderboard(Long id, String key, String name, String description, Integer sorter, Integer entries, Integer globalPosition, Integer contactsPosition, Integer highScore, java.util.Date highScoreTimestamp, Boolean isAsc, Integer version, Integer latestVersion) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.description = description;
        this.sorter = sorter;
        this.entries = entries;
        this.globalPosition = globalPosition;
        this.contactsPosition = contactsPosition;
        this.highScore = highScore;
        this.highScoreTimestamp = highScoreTimestamp;
        this.isAsc = isAsc;
        this.version = version;
        this.latestVersion = latestVersion;
    }

    public Long getId() {
        return id;
    }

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

    public Integer getEntries() {
        return entries;
    }

    public void setEntries(Integer entries) {
        this.entries = entries;
    }

    public Integer getGlobalPosition() {
        return globalPosition;
    }

    public void setGlobalPosition(Integer globalPosition) {
        this.globalPosition = globalPosition;
    }

    public Integer getContactsPosition() {
        return contactsPosition;
    }

    public void setContactsPosition(Integer contactsPosition) {
        this.contactsPosition = contactsPosition;
    }

    public Integer getHighScore() {
        return highScore;
    }

    public void setHighScore(Integer highScore) {
        this.highScore = highScore;
    }

    public java.util.Date getHighScoreTimestamp() {
        return highScoreTimestamp;
    }

    /**
     * Stores the caller's Date object itself, and the getter returns that same object, so changing
     * the Date afterwards also changes what this entity holds.
     */
    public void setHighScoreTimestamp(java.util.Date highScoreTimestamp) {
        this.highScoreTimestamp = highScoreTimestamp;
    }

    public Boolean getIsAsc() {
        return isAsc;
    }

    public void setIsAsc(Boolean isAsc) {
        this.isAsc = isAsc;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(Integer latestVersion) {
        this.latestVersion = latestVersion;
    }

}
