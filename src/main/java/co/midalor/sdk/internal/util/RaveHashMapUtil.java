package co.midalor.sdk.internal.util;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the server's metadata string into a map.
 */
public class RaveHashMapUtil {

    private static final String TAG = "RaveHashMapUtil";

    /**
     * The metadata string is the text of a JSON object, e.g. {"level":"3"}; each value is read as
     * a string (a JSON null gives null). Null or "" gives an empty map.
     *
     * @throws JSONException when the text is not a JSON object
     */
    public static HashMap<String, String> rs_mapFromMetadataString(String metadata) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        if (metadata == null || metadata.length() == 0) {
            return map;
        }
        JSONObject json = new JSONObject(metadata);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.isNull(key) ? null : json.getString(key));
        }
        return map;
    }
}
