/*
 * Holds one gift request for JSON binding through Jackson and for storage by GiftRequestDao.
 * Unknown JSON keys are skipped, type_key and time_sent map to the camel-case fields, and the
 * local id is kept out of JSON. The six-argument constructor takes its values in the table's
 * column order.
 */
package co.midalor.sdk.internal.dao;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A gift request; user is the requester's uuid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftRequest implements java.io.Serializable {

    /**
     * Local row id; it is null until inserted, then GiftRequestDao sets it from the row id SQLite
     * assigns.
     */
    private Long id;
    private String uuid;
    private String type;
    private String typeKey;
    private String user;
    /**
     * Kept as a Date and stored as epoch milliseconds; a null stays null through storage.
     */
    private java.util.Date timeSent;

    public GiftRequest() {
    }

    public GiftRequest(Long id) {
        this.id = id;
    }

    public GiftRequest(Long id, String uuid, String type, String typeKey, String user, java.util.Date timeSent) {
        this.id = id;
        this.uuid = uuid;
        this.type = type;
        this.typeKey = typeKey;
        this.user = user;
        this.timeSent = timeSent;
    }

    @JsonIgnore
    public Long getId() {
        return id;
    }

    @JsonIgnore
    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("type_key")
    public String getTypeKey() {
        return typeKey;
    }

    @JsonProperty("type_key")
    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @JsonProperty("time_sent")
    public java.util.Date getTimeSent() {
        return timeSent;
    }

    @JsonProperty("time_sent")
    public void setTimeSent(java.util.Date timeSent) {
        this.timeSent = timeSent;
    }

}
