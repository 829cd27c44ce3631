/*
 * Serializable row with its own nullable id, an app uuid and a user uuid. fromAddressId holds the
 * owning Activity's id, and Activity.getAddressFromList loads its senders by querying on that
 * value.
 */
package co.midalor.sdk.internal.dao;

/**
 * A sender address of the Activity whose id is fromAddressId.
 */
public class AddressFrom implements java.io.Serializable {

    private Long id;
    private String appUuid;
    private String userUuid;
    /**
     * For example, an AddressFrom with fromAddressId 5 appears in the list of the Activity whose
     * id is 5. Changing the value moves it to another activity only after that list is loaded
     * again.
     */
    private Long fromAddressId;

    public AddressFrom() {
    }

    public AddressFrom(Long id) {
        this.id = id;
    }

    /**
     * Sets all four fields in declaration order. The id may be null for a row not yet stored.
     */
    public AddressFrom(Long id, String appUuid, String userUuid, Long fromAddressId) {
        this.id = id;
        this.appUuid = appUuid;
        this.userUuid = userUuid;
        this.fromAddressId = fromAddressId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppUuid() {
        return appUuid;
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public Long getFromAddressId() {
        return fromAddressId;
    }

    public void setFromAddressId(Long fromAddressId) {
        this.fromAddressId = fromAddressId;
    }

}
