package co.midalor.sdk.internal.config;

import android.content.Context;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.util.StreamUtils;
import co.midalor.util.logger.RaveLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Loads settings from the app's config JSON: one object whose keys are setting keys. Values may be
 * strings, booleans, numbers or arrays (list settings); they are stored as strings, an array as its
 * comma-separated items. A null value removes the setting.
 */
public class JsonSettingsLoader {
    private static final String TAG = JsonSettingsLoader.class.getSimpleName();

    private final InputStream stream;

    /**
     * @param context The application context
     * @param stream The config JSON; null loads nothing. It is closed after loading.
     */
    public JsonSettingsLoader(Context context, InputStream stream) {
        this.stream = stream;
    }

    /**
     * Reads the stream and sets each entry.
     *
     * @throws IOException when the stream cannot be read
     * @throws JSONException when the stream is not a JSON object
     */
    public void loadSettings() throws IOException, JSONException {
        if (stream == null) {
            RaveLog.d(TAG, "No config JSON given");
            return;
        }
        JSONObject json = new JSONObject(new String(StreamUtils.readAll(stream), StandardCharsets.UTF_8));
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            RaveSettings.set(key, toSettingValue(value));
        }
    }

    private static String toSettingValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) {
                    joined.append(',');
                }
                joined.append(array.getString(i));
            }
            return joined.toString();
        }
        return value.toString();
    }
}
