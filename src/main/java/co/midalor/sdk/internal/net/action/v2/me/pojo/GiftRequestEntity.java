/*
 * Public fields are the JSON keys as written, so renaming one changes the body.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Body of SendGift and RequestGift: {"gift":..,"app_gift_id":..,"recipients":[uuid, ...]}.
 */
public class GiftRequestEntity implements Serializable {

    public String gift;

    public String app_gift_id;

    public List<String> recipients;
}
