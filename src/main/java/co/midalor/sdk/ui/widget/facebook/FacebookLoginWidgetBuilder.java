package co.midalor.sdk.ui.widget.facebook;

import co.midalor.sdk.ui.widget.PluginLoginWidgetBuilder;

/**
 * The "facebook-login-widget" element: its content's "loginWithFacebook" tap logs in with the
 * Facebook plugin and reports the outcome to the completion listener.
 */
public class FacebookLoginWidgetBuilder extends PluginLoginWidgetBuilder {

    public static final String PEGASUS_XML_TAG = "facebook-login-widget";
    public static final String PLUGIN_KEY = "Facebook";

    public FacebookLoginWidgetBuilder() {
        super(PLUGIN_KEY);
    }
}
