package co.midalor.sdk.internal.dao;

/**
 * Entity mapped to table "APP_DATA_KEY".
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
