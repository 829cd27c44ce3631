package co.midalor.sdk.internal.dao;

/**
 * Row of the GIFT_TYPE table; no field beyond the key is used yet.
 */
public class GiftType implements java.io.Serializable {

    private Long id;

    public GiftType() {
    }

    public GiftType(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
