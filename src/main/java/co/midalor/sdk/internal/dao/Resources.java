package co.midalor.sdk.internal.dao;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Resources row of an Application; no field beyond the key is used yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Resources implements java.io.Serializable {

    private Long id;

    public Resources() {
    }

    public Resources(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
