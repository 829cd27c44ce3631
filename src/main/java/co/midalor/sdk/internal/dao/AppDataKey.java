package co.midalor.sdk.internal.dao;

/**
 * Row of the APP_DATA_KEY table; no field beyond the key is used yet.
 */
public class AppDataKey {

    private Long id;

    public AppDataKey() {
    }

    public AppDataKey(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
