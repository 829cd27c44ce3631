package co.midalor.sdk.internal.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginShareRequestsListener;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveSharingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * This class allows developer to be able to share and get share install ID of the app
 * {@link co.midalor.sdk.core.RaveSharingManager} interface
 */
public class RaveSharingManagerImpl extends RaveCoreSupport implements RaveSharingManager {

    /**
     * Log constant
     */
    private static final String TAG = "RaveSharingManager";

    /**
     * Shared preference key {@link SharedPreferences}
     */
    private static final String SHARED_PREF_SHARE_REQUEST_IDS = "co.midalor.sdk.ShareRequestIds";

    /**
     * The constructor
     * @param context The application context
     */
    public RaveSharingManagerImpl(Context context) {
        super(context);
    }

    /**
     * The private method which will cache the share id per platform
     * @param pluginKeyName The provider key name
     * @param shareInstallId The id to cache
     */
    private void cacheShareInstallId(String pluginKeyName, String shareInstallId) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The key is the prefix plus the provider name, e.g. "Facebook" gives
        // "co.midalor.sdk.ShareRequestIds.Facebook". A null value removes the key, which is how
        // clearing works. commit writes synchronously before returning.
        SharedPreferences.Editor edit = sharedPrefs.edit().putString(SHARED_PREF_SHARE_REQUEST_IDS + "." + pluginKeyName, shareInstallId);
        edit.commit();
    }

    /**
     * The private method to get the cached share id per platform {@link RaveSharingManagerImpl}
     * @param pluginKeyName The provider key name
     * @return share id or null if not present in shared preference
     */
    private String getCachedShareInstallId(String pluginKeyName) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPrefs.getString(SHARED_PREF_SHARE_REQUEST_IDS + "." + pluginKeyName, null);
    }

    /**
     * The private method which will call {@link RaveConnectPlugin#post}
     * on the named connect plugin, or report an error to the listener if the plugin is not ready
     * @param pluginKeyName Provider key name for the connect plugin
     * @param action Action passed to the plugin
     * @param message Message to post
     * @param link Link or image passed to the plugin
     * @param listener Listener called on completion
     */
    private void postToPlugin(String pluginKeyName, String action, String message, String link, RaveCompletionListener listener) {
        assertInitialized();
        RaveConnectPlugin connectPlugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
        // A missing plugin, or one whose last readiness check was false, reports through the
        // listener instead of throwing, so the listener must not be null.
        if (connectPlugin == null || !connectPlugin.getLastKnownReadiness()) {
            listener.onComplete(new RaveException("Provider [" + pluginKeyName + "] not available"));
        } else {
            connectPlugin.post(action, message, link, listener);
        }
    }

    /**
     * The private method which will update the hashmap of call back heard
     * @param callbackStatus map of call backs heard
     * @param keyName key of the connect plugin heard call back
     * @return true if every plugin's call back has been heard
     */
    private boolean updateCallbackStatus(HashMap<String, Boolean> callbackStatus, String keyName) {
        // Marks the plugin heard and returns true only when every key in the map is true. Keys
        // must be seeded with false beforehand, because an unseeded key is simply added as true.
        callbackStatus.put(keyName, true);
        for (String key : callbackStatus.keySet()) {
            if (callbackStatus.get(key).equals(false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method clears the cached share ID for the app
     *
     * @param providerName Name of the provider for which
     *                     the ID is to be cleared
     */
    @Override
    public void clearExternalIdForShareInstall(String providerName) {
        assertInitialized();
        // Storing null removes the stored id for this provider only. The plugin's own id is
        // untouched, so a later getExternalIdForShareInstall can refill the cache.
        cacheShareInstallId(providerName, null);
    }

    @Override
    public String getExternalIdForShareInstall(String pluginKeyName) {
        assertInitialized();
        RaveConnectPlugin connectPlugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
        // An unregistered provider yields null without consulting the cache, even if an id was
        // stored earlier.
        if (connectPlugin == null) {
            return null;
        }
        // The plugin's current id wins and overwrites the cache. The cached id is used only when
        // the plugin returns null.
        String result = connectPlugin.getShareInstallId();
        if (result == null) {
            return getCachedShareInstallId(pluginKeyName);
        }
        cacheShareInstallId(pluginKeyName, result);
        return result;
    }

    @Override
    public void postToFacebook(String message, RaveCompletionListener listener) {
        // The key must match the name the plugin was registered under, since getConnectPlugin
        // looks it up by that exact string.
        postToPlugin("Facebook", null, message, null, listener);
    }

    @Override
    public void postToFacebookWithImage(String message, String imageUrl, RaveCompletionListener listener) {
        postToPlugin("Facebook", null, message, imageUrl, listener);
    }

    @Override
    public void postToGooglePlusWithImage(String message, String imageUrl, RaveCompletionListener listener) {
        postToPlugin("Google+", null, message, imageUrl, listener);
    }

    /**
     * Shares with the given contacts through every ready plugin that supports sharing;
     * the listener is called once all plugins have reported back
     */
    @Override
    public void share(List<RaveContact> contacts, String subjectText, String message, final RaveShareRequestsListener listener) {
        assertInitialized();
        final HashMap<String, Boolean> callbackStatus = new HashMap<String, Boolean>();
        // Every plugin is marked unheard before any is dispatched. Doing both in one loop would
        // let a plugin that completes synchronously find the map already complete, and the
        // listener would fire before later plugins were added.
        for (RaveConnectPlugin plugin : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
            callbackStatus.put(plugin.getKeyName(), false);
        }
        final List<RaveShareRequest> combinedRequests = new ArrayList<RaveShareRequest>();
        for (final RaveConnectPlugin lp : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
            if (!lp.getLastKnownReadiness() || !lp.supportsShare()) {
                // Plugins that are not ready or cannot share count as answered at once and add no
                // request. The lock matters because callbacks from plugins dispatched earlier may
                // already be running on other threads.
                synchronized (callbackStatus) {
                    if (updateCallbackStatus(callbackStatus, lp.getKeyName())) {
                        callSafely(TAG, combinedRequests, listener, null);
                    }
                }
            } else {
                List<String> externalIds = new ArrayList<String>();
                final String lpType = lp.getKeyName();
                if (contacts != null) {
                    for (RaveContact friend : contacts) {
                        String externalId = friend.getExternalIds().get(lpType);
                        if (null != externalId) {
                            externalIds.add(externalId);
                        }
                    }
                }
                // The plugin's share is invoked only when at least one contact has an id for this
                // provider. Otherwise the plugin is marked answered without a request entry.
                if (externalIds.size() > 0) {
                    lp.share(externalIds, subjectText, message, new RaveConnectPluginShareRequestsListener() {

                        @Override
                        public void onComplete(List<String> shareID, List<String> externalIds, RaveException exception) {
                            // This uses the same lock as the skip branches, so the result list and
                            // status map change together and the listener fires only when the last
                            // plugin reports.
                            synchronized (callbackStatus) {
                                if (exception != null) {
                                    // A failed plugin still adds an entry with empty lists. Its
                                    // exception is dropped, so the combined listener always
                                    // receives a null error.
                                    combinedRequests.add(new RaveShareRequest(lpType, new ArrayList<String>(), new ArrayList<String>()));
                                } else {
                                    combinedRequests.add(new RaveShareRequest(lpType, shareID, externalIds));
                                }
                                if (!updateCallbackStatus(callbackStatus, lp.getKeyName())) {
                                    return;
                                }
                                callSafely(TAG, combinedRequests, listener, null);
                            }
                        }
                    });
                } else {
                    synchronized (callbackStatus) {
                        if (updateCallbackStatus(callbackStatus, lp.getKeyName())) {
                            callSafely(TAG, combinedRequests, listener, null);
                        }
                    }
                }

            }
        }
    }

    /**
     * Method used to send shared content through a single provider
     */
    @Override
    public void shareVia(final String providerName, List<RaveContact> contacts, String subjectText, String message, final RaveShareRequestsListener listener) {
        assertInitialized();
        RaveConnectPlugin connectPlugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(providerName);
        // Here readiness is the only gate: supportsShare is not checked, and the plugin's share
        // runs even with an empty id list.
        if (connectPlugin == null || !connectPlugin.getLastKnownReadiness()) {
            callSafely(TAG, null, listener, new RaveException("Provider [" + providerName + "] not available"));
        } else {
            ArrayList<String> externalIds = new ArrayList<String>();
            if (contacts != null) {
                for (RaveContact friend : contacts) {
                    String externalId = friend.getExternalIds().get(providerName);
                    if (null != externalId) {
                        externalIds.add(externalId);
                    }
                }
            }
            connectPlugin.share(externalIds, subjectText, message, new RaveConnectPluginShareRequestsListener() {

                @Override
                public void onComplete(List<String> shareId, List<String> shareKnownExternalUserIds, RaveException exception) {
                    List<RaveShareRequest> requests = new ArrayList<RaveShareRequest>();
                    requests.add(new RaveShareRequest(providerName, shareId, shareKnownExternalUserIds));
                    callSafely(TAG, requests, listener, exception);
                }
            });
        }
    }

    @Override
    public void tweet(String message, RaveCompletionListener listener) {
        postToPlugin("Twitter", null, message, null, listener);
    }

    @Override
    public void tweetWithImage(String message, String imageUrl, RaveCompletionListener listener) {
        postToPlugin("Twitter", null, message, imageUrl, listener);
    }

}
