package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A Facebook friend of the current user. Its own source is a single string ("facebook"), which
 * hides Contact's list; that list is set to ["facebook"] so a FacebookContact read as a Contact
 * still reports its source. JSON: {"user":{User},"source":"facebook"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookContact extends Contact {

    public String source;

    public FacebookContact() {
        List<String> sources = new ArrayList<String>(1);
        sources.add("facebook");
        super.source = sources;
    }
}
