/*
 * Wraps one FacebookEntity under the key "facebook" for the token-carrying bodies.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body carrying a Facebook token: {"facebook":{FacebookEntity}}. Used by PostContacts (source
 * FACEBOOK), PostFacebookToken and PostMeFacebookContacts.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostFacebookContactsRequestEntity implements Serializable {

    private FacebookEntity facebookEntity;

    /**
     * The JsonProperty on both accessors renames facebookEntity to "facebook"; with NON_NULL, an
     * unset entity yields {}.
     */
    @JsonProperty("facebook")
    public FacebookEntity getFacebookEntity() {
        return facebookEntity;
    }

    @JsonProperty("facebook")
    public void setFacebookEntity(FacebookEntity facebookEntity) {
        this.facebookEntity = facebookEntity;
    }
}
