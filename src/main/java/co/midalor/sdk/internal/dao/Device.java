package co.midalor.sdk.internal.dao;

/**
 * Row of the DEVICE table; no field beyond the key is used yet.
 */
public class Device {

    private Long id;

    public Device() {
    }

    public Device(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
