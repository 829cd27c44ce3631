/*
 * Keeps login tokens grouped by name in a map held in memory and mirrors them into one private
 * preferences file. It also reads and writes per-plugin values in a second file, under keys built
 * from a plugin UUID and a key. The token file holds each token value under a key built from its
 * account type, and each group under a key built from its name whose value is the group's account
 * types joined by commas. loadCachedTokens rebuilds the map from those group lists, so it needs a
 * context first, from the constructor or from setContext. The token write and clear methods keep
 * the map and the file in step.
 */
package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Keeps token groups in memory and mirrors them into one private preferences file, and keeps
 * per-plugin values in a second file under "pluginUuid:key" names. Each token value is stored
 * under "co.midalor.sdk.tokencache.<accountType>" and each group under
 * "co.midalor.sdk.tokencache:<group>" as a comma-joined list of account types.
 */
public class RavePluginPersistenceManager {
    private static final String TAG = "RavePluginPersistenceManager";

    private static final String SHARED_PREFERENCES_TOKENS = "RaveLoginManager.Tokens";
    private static final String SHARED_PREFERENCES_PLUGIN_DATA = "RavePlugin.Data";

    /**
     * Token values are stored as "prefix.accountType" and groups as "prefix:group";
     * loadCachedTokens only matches the colon form, so value keys are never read back as groups.
     */
    private static final String SHARED_PREF_KEY_TOKEN_CACHE = "co.midalor.sdk.tokencache";

    private Context context;
    /**
     * Maps group name to a map of account type to token; getCachedToken answers only from this
     * map, never from the file.
     */
    private Map<String, Map<String, String>> tokenGroups;

    /**
     * With a null context nothing is loaded here; loading waits until setContext supplies one.
     */
    public RavePluginPersistenceManager(Context context) {
        this.context = context;
        tokenGroups = new HashMap<>();
        if (this.context != null) {
            loadCachedTokens();
        }
    }

    /**
     * Tokens are loaded only when no context was held before, so replacing an existing context
     * neither reloads nor merges the file.
     */
    public void setContext(Context context) {
        if (this.context == null) {
            this.context = context;
            loadCachedTokens();
        } else {
            this.context = context;
        }
    }

    /**
     * A null group writes nothing; otherwise every value and then the group's key list go into one
     * editor and one commit.
     */
    private void cacheTokenGroup(String groupName, Map<String, String> tokenGroup) {
        if (tokenGroup == null) {
            return;
        }
        SharedPreferences.Editor editor = getTokenSharedPrefs().edit();
        for (String key : tokenGroup.keySet()) {
            editor.putString(SHARED_PREF_KEY_TOKEN_CACHE + "." + key, tokenGroup.get(key));
        }
        editor.putString(SHARED_PREF_KEY_TOKEN_CACHE + ":" + groupName, getTokenKeyString(tokenGroup.keySet()));
        editor.commit();
    }

    private SharedPreferences getDataPrefs() {
        return context.getSharedPreferences(SHARED_PREFERENCES_PLUGIN_DATA, Context.MODE_PRIVATE);
    }

    /**
     * StringTokenizer drops empty pieces, so "" gives an empty set and "a,,b" gives {a, b}; an
     * account type that contains a comma would come back split.
     */
    private Set<String> getKeysFromString(String keys) {
        StringTokenizer tokenizer = new StringTokenizer(keys, ",");
        Set<String> keySet = new HashSet<>();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            keySet.add(token);
        }
        return keySet;
    }

    private String getPluginKey(String pluginUuid, String key) {
        return pluginUuid + ":" + key;
    }

    /**
     * Joins with commas and no trailing comma, e.g. {a, b} gives "a,b" (order follows the set's
     * iteration) and an empty set gives "".
     */
    private String getTokenKeyString(Set<String> keys) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (String s : keys) {
            builder.append(s);
            if (++i < keys.size()) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Returns the private SharedPreferences holding the cached tokens
     */
    private SharedPreferences getTokenSharedPrefs() {
        return context.getSharedPreferences(SHARED_PREFERENCES_TOKENS, Context.MODE_PRIVATE);
    }

    /**
     * The map is updated first so the stored key list already includes the new account type; only
     * this one value is written, along with the whole key list. The value key depends on the
     * account type alone, so the same account type cached in two groups shares one stored value
     * and the last write wins.
     */
    public void cacheToken(String groupName, String accountType, String token) {
        RaveLog.d(TAG, "Caching " + groupName + " token " + accountType);
        Map<String, String> tokenGroup = tokenGroups.get(groupName);
        if (tokenGroup == null) {
            tokenGroup = new HashMap<>();
            tokenGroups.put(groupName, tokenGroup);
        }
        tokenGroup.put(accountType, token);

        Set<String> keys = tokenGroup.keySet();
        getTokenSharedPrefs().edit()
                .putString(SHARED_PREF_KEY_TOKEN_CACHE + "." + accountType, token)
                .putString(SHARED_PREF_KEY_TOKEN_CACHE + ":" + groupName, getTokenKeyString(keys))
                .commit();
    }

    public void clear() {
        getTokenSharedPrefs().edit().clear().commit();
        tokenGroups.clear();
    }

    public void clearAllPluginData() {
        getDataPrefs().edit().clear().commit();
    }

    /**
     * Order matters: the file is wiped, the kept group is rewritten from memory, then memory is
     * dropped and rebuilt from the file, so only that group survives. If the group is not in
     * memory, both end up empty.
     */
    public void clearExcept(String groupName) {
        getTokenSharedPrefs().edit().clear().commit();
        cacheTokenGroup(groupName, tokenGroups.get(groupName));
        tokenGroups.clear();
        loadCachedTokens();
    }

    public void clearPluginData(String pluginUuid) {
        // clears all plugin data with keys prepended with the given plugin UUID
        SharedPreferences prefs = getDataPrefs();
        Map<String, ?> allPrefs = prefs.getAll();
        ArrayList<String> keys = new ArrayList<>();
        // The colon is part of the prefix, so UUID "ab" does not match the key "abc:x".
        String prefix = pluginUuid + ":";
        for (String key : allPrefs.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        // Keys are collected before this so the preferences map is not edited while it is being
        // iterated; all removals then share one commit.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    public boolean containsPluginData(String pluginUuid, String key) {
        return getDataPrefs().contains(getPluginKey(pluginUuid, key));
    }

    /**
     * With a null group name every group is searched and the first one holding the account type
     * wins; HashMap iteration order is unspecified, so which group answers is undefined when
     * several match.
     */
    public String getCachedToken(String groupName, String accountType) {
        if (groupName == null) {
            for (String key : tokenGroups.keySet()) {
                Map<String, String> tokenGroup = tokenGroups.get(key);
                if (tokenGroup.containsKey(accountType)) {
                    return tokenGroup.get(accountType);
                }
            }
            return null;
        }
        Map<String, String> tokenGroup = tokenGroups.get(groupName);
        if (tokenGroup == null) {
            return null;
        } else {
            return tokenGroup.get(accountType);
        }
    }

    public boolean getPluginDataBoolean(String pluginUuid, String key, boolean defValue) {
        return getDataPrefs().getBoolean(getPluginKey(pluginUuid, key), defValue);
    }

    public float getPluginDataFloat(String pluginUuid, String key, float defValue) {
        return getDataPrefs().getFloat(getPluginKey(pluginUuid, key), defValue);
    }

    public int getPluginDataInt(String pluginUuid, String key, int defValue) {
        return getDataPrefs().getInt(getPluginKey(pluginUuid, key), defValue);
    }

    public long getPluginDataLong(String pluginUuid, String key, long defValue) {
        return getDataPrefs().getLong(getPluginKey(pluginUuid, key), defValue);
    }

    public String getPluginDataString(String pluginUuid, String key, String defValue) {
        return getDataPrefs().getString(getPluginKey(pluginUuid, key), defValue);
    }

    /**
     * Only the outer map is copied; the inner group maps are shared, so a later cacheToken into an
     * existing group also shows up in the backup.
     */
    public Map<String, Map<String, String>> getTokenGroupsBackup() {
        return new HashMap<>(tokenGroups);
    }

    /**
     * Rebuilds the in-memory token groups from the group key lists stored in the token preferences.
     */
    protected void loadCachedTokens() {
        // The map is not cleared first: groups read from the file replace same-named entries and
        // other groups stay as they were.
        SharedPreferences tokens = getTokenSharedPrefs();
        Map<String, ?> keyValues = tokens.getAll();
        for (String key : keyValues.keySet()) {
            if (key.startsWith(SHARED_PREF_KEY_TOKEN_CACHE + ":")) {
                // Strips the prefix and its colon, e.g. "co.midalor.sdk.tokencache:main" gives
                // "main".
                String group = key.substring(SHARED_PREF_KEY_TOKEN_CACHE.length() + 1);
                String keysString = (String) keyValues.get(key);
                Set<String> tokenKeys = getKeysFromString(keysString);
                Map<String, String> tokenGroup = new HashMap<>();
                for (String token : tokenKeys) {
                    // A listed account type with no stored value is put in as null, so the group
                    // contains the key but getCachedToken returns null for it.
                    String tokenVal = tokens.getString(SHARED_PREF_KEY_TOKEN_CACHE + "." + token, null);
                    tokenGroup.put(token, tokenVal);
                }
                tokenGroups.put(group, tokenGroup);
            }
        }
    }

    /**
     * Moves a stored token into the given group when that group has no cached tokens yet
     */
    public void migrateFromV2(String groupName, String accountType) {
        SharedPreferences tokens = getTokenSharedPrefs();
        String token = tokens.getString(SHARED_PREF_KEY_TOKEN_CACHE + "." + accountType, null);
        // The check looks at the map in memory, not the file, so it depends on loadCachedTokens
        // having run.
        if (tokenGroups.get(groupName) == null && token != null) {
            RaveLog.d(TAG, "Migrating token cache for " + accountType);
            cacheToken(groupName, accountType, token);
        }
    }

    public void removePluginData(String pluginUuid, String key) {
        getDataPrefs().edit().remove(getPluginKey(pluginUuid, key)).commit();
    }

    /**
     * Only the map is replaced; the token file is left unchanged, and a later loadCachedTokens
     * merges the file's groups back in.
     */
    public void restoreTokenGroupsFromBackup(Map<String, Map<String, String>> backup) {
        tokenGroups.clear();
        tokenGroups.putAll(backup);
    }

    /**
     * Each save commits on the calling thread before returning; the boolean result of commit is
     * ignored here and in the other writers.
     */
    public void savePluginData(String pluginUuid, String key, float value) {
        getDataPrefs().edit().putFloat(getPluginKey(pluginUuid, key), value).commit();
    }

    public void savePluginData(String pluginUuid, String key, int value) {
        getDataPrefs().edit().putInt(getPluginKey(pluginUuid, key), value).commit();
    }

    public void savePluginData(String pluginUuid, String key, long value) {
        getDataPrefs().edit().putLong(getPluginKey(pluginUuid, key), value).commit();
    }

    public void savePluginData(String pluginUuid, String key, String value) {
        getDataPrefs().edit().putString(getPluginKey(pluginUuid, key), value).commit();
    }

    public void savePluginData(String pluginUuid, String key, boolean value) {
        getDataPrefs().edit().putBoolean(getPluginKey(pluginUuid, key), value).commit();
    }
}
