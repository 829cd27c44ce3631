/*
 * Plain serializable value holder for a row id, two uuid strings and a Long toAddressId. It has no
 * behavior, so the getters return exactly what the constructors or setters last stored, including
 * null.
 */
package co.midalor.sdk.internal.dao;

/**
 * A recipient address of the Activity whose id is toAddressId.
 */
public class AddressTo implements java.io.Serializable {

    private Long id;
    private String appUuid;
    private String userUuid;
    /**
     * Stored as a bare Long, and nothing here checks that a matching row exists.
     */
    private Long toAddressId;

    public AddressTo() {
    }

    public AddressTo(Long id) {
        this.id = id;
    }

    /**
     * Fields are assigned in parameter order, so callers must pass appUuid before userUuid. Both
     * are Strings, so a swap still compiles.
     */
    public AddressTo(Long id, String appUuid, String userUuid, Long toAddressId) {
        this.id = id;
        this.appUuid = appUuid;
        this.userUuid = userUuid;
        this.toAddressId = toAddressId;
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

    public Long getToAddressId() {
        return toAddressId;
    }

    public void setToAddressId(Long toAddressId) {
        this.toAddressId = toAddressId;
    }

}
