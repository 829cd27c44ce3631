/*
 * Ties a friends download for one plugin key to the connection state by acting as its own connect
 * observer and turning connect states into RaveFindFriendsState reports for a separate friends
 * observer. attemptGetFriends either starts friend sync at once or connects first, and the
 * CONNECTED report then starts the sync. attemptForgetFriends either disconnects, whose
 * DISCONNECTED report stops the sync, or stops it directly. The downloaded flag tracks whether
 * sync is on and gates both attempts.
 */
package co.midalor.sdk.ui;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;

public class RaveConnectFriendsController extends RaveConnectController implements
        RaveConnectController.RaveConnectStateObserver {
    private static final String TAG = RaveConnectFriendsController.class.getSimpleName();
    private RaveConnectFriendsStateObserver friendsObserver;
    /**
     * True while friend sync is known to be on; attemptGetFriends does nothing when it is true and
     * attemptForgetFriends does nothing when it is false.
     */
    private boolean downloaded;

    public RaveConnectFriendsController(String pluginKeyTag) {
        downloaded = false;
        // The key is set before setObserver, which looks up the connect plugin by it;
        // friendsObserver is still null here, so the initial report can only set disabled.
        pluginKeyName = pluginKeyTag;
        setObserver(this);
    }

    /**
     * Forget downloaded friends, disconnecting from the provider if authenticated
     */
    public void attemptForgetFriends() {
        if(disabled) {
            return;
        }

        if(downloaded == false) {
            return;
        }

        // An authenticated user goes through attemptDisconnect, whose DISCONNECTED report reaches
        // onConnectStateChanged and calls removeFriendsFromProvider.
        if(MidaLor.isAuthenticated()) {
            attemptDisconnect();
        } else {
            removeFriendsFromProvider();
        }
    }

    /**
     * Use this to force download, accounts will be authenticated if not already
     */
    public void attemptGetFriends() {
        if(disabled) {
            return;
        }

        if(downloaded == true) {
            return;
        }

        // Sync starts directly when the user is not authenticated or the plugin is already ready;
        // otherwise attemptConnect runs, and its CONNECTING and CONNECTED reports drive the
        // download through onConnectStateChanged. friendsObserver must be set before the first
        // branch.
        if(!MidaLor.isAuthenticated()
                || MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {
            friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADING);
            syncFriends();
        } else {
            attemptConnect();
        }
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    @Override
    public void onConnectStateChanged(ConnectState newState) {
        // DISABLED is recorded before the observer check, so the controller is disabled even
        // without a friends observer.
        if(newState == ConnectState.CONNECT_STATE_DISABLED) {
            disabled = true;
        }

        if(friendsObserver == null) {
            return;
        }

        if(newState == ConnectState.CONNECT_STATE_CONNECTING) {
            friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADING);
        } else if(newState == ConnectState.CONNECT_STATE_CONNECTED) {
            // Sync starts only if it is not already enabled; when it is, the download is reported
            // as done without another sync.
            if(!MidaLor.contactsManager.isFriendSyncEnabled(pluginKeyName)) {
                syncFriends();
            } else {
                MidaLor.getProgress().dismiss();
                downloaded = true;
                friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
                return;
            }
        } else if(newState == ConnectState.CONNECT_STATE_DISCONNECTED) {
            downloaded = false;
            removeFriendsFromProvider();
        }
    }

    public void removeFriendsFromProvider() {
        // The flag is cleared even without an observer, but sync is stopped only when a friends
        // observer is set.
        downloaded = false;
        if(friendsObserver == null) {
            return;
        }

        MidaLor.contactsManager.stopFriendSyncFor(pluginKeyName);
        friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
    }

    public void setFriendsObserver(RaveConnectFriendsStateObserver observer) {
        friendsObserver = observer;
        if(friendsObserver == null) {
            return;
        }

        if(MidaLor.authenticationManager.getConnectPlugin(pluginKeyName) == null) {
            disabled = true;
            friendsObserver
                    .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
            return;
        }

        // The first report comes from whether sync is already enabled for the key, not from a
        // download by this controller.
        if(MidaLor.contactsManager.isFriendSyncEnabled(pluginKeyName)) {
            downloaded = true;
            friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
        } else {
            downloaded = false;
            friendsObserver
                    .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
        }

        // A readiness change found by the check arrives at onConnectStateChanged and can start or
        // stop sync.
        if(autoUpdate) {
            updateConnectState();
        }
    }

    public void syncFriends() {
        MidaLor.contactsManager.startFriendSyncFor(pluginKeyName, new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException e) {
                // The progress from getProgress is dismissed on both outcomes, and an exception
                // marks friends as not downloaded; friendsObserver is dereferenced here without a
                // check.
                MidaLor.getProgress().dismiss();
                if(e != null) {
                    downloaded = false;
                    friendsObserver
                            .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
                } else {
                    downloaded = true;
                    friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
                }
            }
        });
    }

    public interface RaveConnectFriendsStateObserver {
        public void onFindFriendsStateChanged(RaveFindFriendsState newState);
    }

    public enum RaveFindFriendsState {
        FIND_FRIENDS_STATE_NOT_DOWNLOADED(), FIND_FRIENDS_STATE_DOWNLOADING(), FIND_FRIENDS_STATE_DOWNLOADED()
    }
}
