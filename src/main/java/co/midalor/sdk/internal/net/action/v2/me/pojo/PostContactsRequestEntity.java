/*
 * Bean for a contacts upload; NON_NULL inclusion drops each list left null, so only the set ones
 * are sent.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of PostContacts for the "gg" and "contacts" sources: the source plus one of the lists,
 * e.g. {"source":"contacts","emails":["a@b.c"]}. Unset lists are left out.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostContactsRequestEntity implements Serializable {

    private String source;
    /**
     * An empty list is not null and is still sent: source "gg" with usernames ["bob"] and emails
     * [] gives {"source":"gg","emails":[],"usernames":["bob"]}.
     */
    private List<String> emails;
    private List<String> uuids;
    private List<String> usernames;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    /**
     * JsonProperty pins the key to "uuids" on both getter and setter, so it does not depend on how
     * the upper-case method name would be mapped.
     */
    @JsonProperty("uuids")
    public List<String> getUUIDS() {
        return uuids;
    }

    @JsonProperty("uuids")
    public void setUUIDS(List<String> uuids) {
        this.uuids = uuids;
    }

    public List<String> getUsernames() {
        return usernames;
    }

    public void setUsernames(List<String> usernames) {
        this.usernames = usernames;
    }
}
