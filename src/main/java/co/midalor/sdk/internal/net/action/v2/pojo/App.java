/*
 * Identifies an application by uuid in request bodies.
 */
package co.midalor.sdk.internal.net.action.v2.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The application a request is made for: {"uuid":..}.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class App implements Serializable {

    private String uuid;

    /**
     * JsonProperty fixes the key as "uuid" for both accessors; NON_NULL means an App with no uuid
     * serializes as {}.
     */
    @JsonProperty("uuid")
    public String getUUID() {
        return uuid;
    }

    @JsonProperty("uuid")
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }
}
