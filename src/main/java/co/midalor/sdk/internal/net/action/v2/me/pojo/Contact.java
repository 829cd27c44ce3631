package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A contact of the current user: the user, the sources it came from (e.g. "gg", "facebook",
 * "contacts") and its third-party source. JSON:
 * {"user":{User},"source":["gg"],"third_party_source":null}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Serializable {

    public User user;

    public List<String> source;

    public String third_party_source;
}
