package co.midalor.sdk.internal.core.auth;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.internal.core.RaveCoreFriends;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the registered connect plugins by key name, in registration order, and runs the calls
 * the authentication manager makes on all of them.
 */
public class RaveConnectPluginHost {
    private static final String TAG = "RaveConnectPluginHost";

    private final Map<String, RaveConnectPlugin> plugins = new LinkedHashMap<String, RaveConnectPlugin>();

    /**
     * Upgrade tokens given before their plugin was registered.
     */
    private final Map<String, String> pendingUpgradeTokens = new HashMap<String, String>();

    /**
     * Set by initPlugins; a plugin added later is initialized with it when it is added.
     */
    private Context context;

    /**
     * Registers a plugin under its key name, replacing one with the same name.
     */
    public synchronized void addPlugin(RaveConnectPlugin plugin) {
        String keyName = plugin.getKeyName();
        if (context != null && !initializePlugin(plugin, context)) {
            return;
        }
        plugins.put(keyName, plugin);
        String token = pendingUpgradeTokens.remove(keyName);
        if (token != null) {
            plugin.useTokenForRaveUpgrade(token);
        }
    }

    /**
     * @return the plugin registered under keyName, or null
     */
    public synchronized RaveConnectPlugin getPlugin(String keyName) {
        return plugins.get(keyName);
    }

    /**
     * @return a copy of the registered plugins, in registration order
     */
    public synchronized Collection<RaveConnectPlugin> getPlugins() {
        return new ArrayList<RaveConnectPlugin>(plugins.values());
    }

    /**
     * Initializes every registered plugin. A plugin whose initialization throws (for example a
     * missing setting) is logged and dropped, so it cannot break SDK initialization.
     */
    public synchronized void initPlugins(Context context) {
        this.context = context;
        for (RaveConnectPlugin plugin : new ArrayList<RaveConnectPlugin>(plugins.values())) {
            if (!initializePlugin(plugin, context)) {
                plugins.remove(plugin.getKeyName());
            }
        }
    }

    private boolean initializePlugin(RaveConnectPlugin plugin, Context context) {
        try {
            plugin.initialize(context);
            return true;
        } catch (RuntimeException e) {
            RaveLog.e(TAG, "Could not initialize plugin " + plugin.getKeyName() + ", it is not registered", e);
            return false;
        }
    }

    /**
     * Starts a readiness check of every plugin, so getLastKnownReadiness is current.
     */
    public void updateReadiness() {
        for (final RaveConnectPlugin plugin : getPlugins()) {
            plugin.checkReadiness(new RaveAuthenticationManager.RaveReadinessListener() {
                @Override
                public void onComplete(boolean ready, RaveException exception) {
                    RaveLog.d(TAG, plugin.getKeyName() + " ready: " + ready + (exception == null ? "" : " (" + exception.getMessage() + ")"));
                }
            });
        }
    }

    /**
     * Syncs friends of every plugin for which friend sync is on. The first sync after
     * initialization is forced; later ones wait for the contacts update interval.
     *
     * @param initial whether this is the sync at initialization
     */
    public void syncFriends(boolean initial) {
        for (final RaveConnectPlugin plugin : getPlugins()) {
            ((RaveCoreFriends) MidaLor.friendsManager).tryFriendsSync(plugin.getKeyName(), initial, new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException exception) {
                    if (exception != null) {
                        RaveLog.w(TAG, "Friends sync of " + plugin.getKeyName() + " failed", exception);
                    }
                }
            });
        }
    }

    /**
     * Logs every plugin out.
     */
    public void logOut() {
        for (RaveConnectPlugin plugin : getPlugins()) {
            plugin.logOut();
        }
    }

    /**
     * Hands the plugin a token for an inferred login; kept until the plugin is registered if it
     * is not yet.
     */
    public synchronized void putUpgradeToken(String keyName, String token) {
        RaveConnectPlugin plugin = plugins.get(keyName);
        if (plugin != null) {
            plugin.useTokenForRaveUpgrade(token);
        } else {
            pendingUpgradeTokens.put(keyName, token);
        }
    }
}
