/*
 * Toggles a friends lookup through a controller and mirrors its state in two views found by XML
 * id. init wires the views, the controller and the UI observer. The controller reports back
 * through onFindFriendsStateChanged, and updateUI then shows either the connect view or the
 * disconnect view and tells the observer. setPluginKeyName must be called before init, because the
 * view ids are built from the key.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.RaveConnectFriendsController;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

public class RaveConnectFriendsWidget extends AbsPWidgetBuilder
        implements RaveConnectFriendsController.RaveConnectFriendsStateObserver {
    public static final String PEGASUS_XML_TAG = "rave-connect-friends-widget";

    private RaveSceneContext scene;
    private String connectedMessage;
    private String pluginKeyName;

    private View connectView;
    private View disconnectView;

    private RaveConnectFriendsController friendsController;
    private UIObserver uiObserver;

    /**
     * True only after the controller reports the downloaded state; every other state resets it to
     * false.
     */
    private boolean retrievedFriends;

    public interface UIObserver {
        void onWidgetToggle(boolean connected);
    }

    public void init(RaveSceneContext scene, RaveConnectFriendsController friendsController, UIObserver uiObserver) {
        this.scene = scene;
        // With no key set, the ids end in the text "null"; updateUI skips any view that was not
        // found.
        connectView = scene.findViewByXMLId("connect-view-" + pluginKeyName);
        disconnectView = scene.findViewByXMLId("disconnect-view-" + pluginKeyName);

        this.friendsController = friendsController;
        this.uiObserver = uiObserver;

        this.friendsController.setFriendsObserver(this);
    }

    @Override
    public void onFindFriendsStateChanged(RaveConnectFriendsController.RaveFindFriendsState state) {
        retrievedFriends = state == RaveConnectFriendsController.RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED;
        updateUI();
    }

    public String getConnectedMessage() {
        return connectedMessage;
    }

    public void setConnectedMessage(String connectedMessage) {
        this.connectedMessage = connectedMessage;
    }

    public void setPluginKeyName(String pluginKeyName) {
        this.pluginKeyName = pluginKeyName;
    }

    /**
     * Chooses by the last reported state: before a download it asks for friends, and after one it
     * asks to forget them. init must have supplied the controller first.
     */
    public void toggle() {
        if (!retrievedFriends) {
            friendsController.attemptGetFriends();
        } else {
            friendsController.attemptForgetFriends();
        }
    }

    public void updateUI() {
        if (connectView != null) {
            connectView.setVisibility(retrievedFriends ? View.GONE : View.VISIBLE);
        }
        if (disconnectView != null) {
            disconnectView.setVisibility(retrievedFriends ? View.VISIBLE : View.GONE);
        }
        if (uiObserver != null) {
            uiObserver.onWidgetToggle(retrievedFriends);
        }
    }
}
