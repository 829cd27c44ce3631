package co.midalor.sdk.ui.widget.google;

import co.midalor.sdk.ui.widget.PluginLoginWidgetBuilder;

/**
 * The "google-login-widget" element: its content's "loginWithGoogle" tap logs in with the
 * Google plugin and reports the outcome to the completion listener.
 */
public class GoogleLoginWidgetBuilder extends PluginLoginWidgetBuilder {

    public static final String PEGASUS_XML_TAG = "google-login-widget";
    public static final String PLUGIN_KEY = "Google";

    public GoogleLoginWidgetBuilder() {
        super(PLUGIN_KEY);
    }
}
