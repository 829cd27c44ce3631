package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;
import java.util.Map;

/**
 * Internal part of the friends manager, reached by casting MidaLor.friendsManager: friend sync
 * through the connect plugins.
 */
public interface RaveCoreFriends {

    /**
     * Posts a plugin's contact list sync to the server.
     *
     * @param sourceName the server name of the source
     * @param startSettings the plugin's settings, sent under the source name
     * @param listNames the lists to sync into
     */
    void postContactListSync(String sourceName, Map<String, ?> startSettings, List<String> listNames, RaveCompletionListener listener);

    /**
     * Syncs the friends of one plugin when sync is enabled and due, or always when forced.
     */
    void tryFriendsSync(String keyName, boolean forceSync, RaveCompletionListener listener);

    /**
     * Tries a friends sync for every plugin, one after another.
     */
    void tryFriendsSyncAll(RaveCompletionListener listener);
}
