/*
 * Public fields are the body keys; amount is a primitive, so an unset amount is sent as 0.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Body of PostGiftContent: {"gift_id":..,"external_ids":..,"amount":n,"description":..}.
 */
public class PostGiftContentRequestEntity implements Serializable {

    public String gift_id;

    public String external_ids;

    public int amount;

    public String description;
}
