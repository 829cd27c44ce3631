/*
 * Drives a plugin connect or disconnect through a controller and shows the matching view. init
 * finds the two views by XML ids built from the plugin key and registers this widget as the
 * controller's observer. toggle starts the next action, and each state change arrives through
 * onConnectStateChanged and updateUI. An optional click group is disabled by toggle and re-enabled
 * only once a connected or disconnected state arrives, which blocks repeated taps while an action
 * runs.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveClickGroup;
import co.midalor.sdk.ui.RaveConnectController;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

public class RaveConnectWidget extends AbsPWidgetBuilder implements RaveConnectController.RaveConnectStateObserver {
    public static final String PEGASUS_XML_TAG = "rave-connect-widget";

    private RaveClickGroup clickGroup;

    public interface RaveConnectWidgetUIObserver {
        void onWidgetToggle(boolean connected);
    }

    private RaveConnectController connectController;
    private RaveConnectWidgetUIObserver uiObserver;

    private String connectedMessage;
    private String pluginKeyName;

    private View connectView;
    private View disconnectView;

    /**
     * setPluginKeyName must come before init, since both view ids are built from the key.
     */
    public void init(RaveSceneContext scene, RaveConnectController connectController, RaveConnectWidgetUIObserver uiObserver) {
        connectView = scene.findViewByXMLId("connect-view-" + pluginKeyName);
        disconnectView = scene.findViewByXMLId("disconnect-view-" + pluginKeyName);

        this.connectController = connectController;
        this.connectController.setObserver(this);
        this.uiObserver = uiObserver;
    }

    @Override
    public void onConnectStateChanged(RaveConnectController.ConnectState state) {
        updateUI(state);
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

    public void setClickGroup(RaveClickGroup clickGroup) {
        this.clickGroup = clickGroup;
    }

    public void toggle() {
        if (clickGroup != null) {
            if (!clickGroup.isEnabled) return;

            clickGroup.disable();
        }
        // The action follows the plugin's readiness, not the last reported state.
        if (!MidaLor.isPluginReady(pluginKeyName)) {
            connectController.attemptConnect();
        } else {
            connectController.attemptDisconnect();
        }
    }

    public void updateUI(RaveConnectController.ConnectState state) {
        // While the state is disconnecting, the connect view already shows even though the plugin
        // still reports ready.
        boolean connected = MidaLor.isPluginReady(pluginKeyName) &&
                            state != RaveConnectController.ConnectState.CONNECT_STATE_DISCONNECTING;

        // Both views are used without null checks, so init must have found them.
        connectView.setVisibility(connected ? View.GONE : View.VISIBLE);
        disconnectView.setVisibility(connected ? View.VISIBLE : View.GONE);

        if (uiObserver != null) {
            uiObserver.onWidgetToggle(connected);
        }

        // Only connected and disconnected re-enable the group; any other state leaves toggle
        // blocked.
        if (clickGroup != null &&
            (state == RaveConnectController.ConnectState.CONNECT_STATE_CONNECTED ||
             state == RaveConnectController.ConnectState.CONNECT_STATE_DISCONNECTED)) {
            clickGroup.enable();
        }
    }
}
