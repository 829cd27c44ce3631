/*
 * Public fields map one to one onto the brag body's keys, recipients as uuid strings.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Body of PostActivityBrags: {"message_type":..,"recipients":[uuid, ...]}.
 */
public class PostActivityBragsRequestEntity implements Serializable {

    public String message_type;

    public List<String> recipients;
}
