package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table "GIFT_TYPE".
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
