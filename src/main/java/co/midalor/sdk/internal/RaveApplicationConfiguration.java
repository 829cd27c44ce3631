package co.midalor.sdk.internal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The application configuration the server gives at start-up: its "control" part and the
 * "config_bundle" that names the skin bundle. It is Serializable (kept as JSON text) because
 * RaveConfigManager stores it in the cache directory.
 */
public class RaveApplicationConfiguration implements Serializable {
    private static final String TAG = "RaveApplicationConfiguration";
    private static final long serialVersionUID = 1L;

    /**
     * The skin bundle of a configuration: its download URL and the MD5 of the zip.
     */
    public static class ConfigBundle implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String md5;
        private final String url;

        ConfigBundle(JSONObject bundle) {
            md5 = optString(bundle, "md5");
            url = optString(bundle, "url");
        }

        /**
         * @return the MD5 of the bundle, or null when the server gave none
         */
        public String getMd5() {
            return md5;
        }

        /**
         * @return the URL of the bundle zip, or null when the server gave none
         */
        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "ConfigBundle{md5=" + md5 + ", url=" + url + "}";
        }
    }

    private final String control;
    private final ConfigBundle configBundle;

    /**
     * @param control the "control" object of the config answer
     * @param configBundle the "config_bundle" object of the config answer
     */
    public RaveApplicationConfiguration(JSONObject control, JSONObject configBundle) {
        this.control = control.toString();
        this.configBundle = new ConfigBundle(configBundle);
    }

    public ConfigBundle getConfigBundle() {
        return configBundle;
    }

    private static String optString(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    @Override
    public String toString() {
        return "RaveApplicationConfiguration{control=" + control + ", configBundle=" + configBundle + "}";
    }
}
