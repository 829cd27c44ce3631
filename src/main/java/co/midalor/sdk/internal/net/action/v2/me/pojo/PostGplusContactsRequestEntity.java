/*
 * Pairs the App being asked for with the G+ data, serialized under "app" and "gplus".
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.App;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of PostContacts for the G+ source: {"app":{"uuid":..},"gplus":{GplusEntity}}.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostGplusContactsRequestEntity implements Serializable {

    /**
     * NON_NULL drops whichever of app and gplusEntity is unset, so the body may carry only one
     * key.
     */
    private App app;
    private GplusEntity gplusEntity;

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    /**
     * JsonProperty maps gplusEntity to "gplus" in both directions.
     */
    @JsonProperty("gplus")
    public GplusEntity getGplusEntity() {
        return gplusEntity;
    }

    @JsonProperty("gplus")
    public void setGplusEntity(GplusEntity gplusEntity) {
        this.gplusEntity = gplusEntity;
    }
}
