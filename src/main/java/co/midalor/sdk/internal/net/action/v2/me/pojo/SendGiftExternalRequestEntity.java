/*
 * Public fields are the JSON keys; both lists hold id strings and are sent as given.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Body of SendGiftExternal: {"app_uuid":..,"gift_uuids":[..],"external_ids":[..]}.
 */
public class SendGiftExternalRequestEntity implements Serializable {

    public String app_uuid;

    public List<String> gift_uuids;

    public List<String> external_ids;
}
