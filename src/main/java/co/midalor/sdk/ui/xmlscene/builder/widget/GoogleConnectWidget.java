/*
 * Builds an XML-scene connect widget that hides itself when its sign-in plugin cannot be used.
 * addAttributes asks the authentication manager for the plugin. If it is absent or reports its
 * service unavailable, a zero size attribute is appended before the collection goes to the base
 * builder. The connected message is only stored and returned here.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.Collection;

public class GoogleConnectWidget extends AbsPWidgetBuilder {
    public static final String PEGASUS_XML_TAG = "google-connect-widget";

    private String connectedMessage;

    public String getConnectedMessage() {
        return connectedMessage;
    }

    public void setConnectedMessage(String connectedMessage) {
        this.connectedMessage = connectedMessage;
    }

    //if the plugin is not available, collapse the view to zero size
    @Override
    public IXMLSceneConcreteViewBuilder<View> addAttributes(Collection<IXMLSceneAttribute> sceneAttributes) {
        // A null lookup result also takes the collapse branch, so a missing plugin hides the
        // widget instead of failing.
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("Google");
        if (plugin == null || !plugin.isServiceAvailable()) {
            PSizeAttribute pAttributeSize = new PSizeAttribute();
            pAttributeSize.setupValue("{0,0}");

            // The caller's collection is modified in place and must accept additions.
            sceneAttributes.add(pAttributeSize);
        }
        return super.addAttributes(sceneAttributes);
    }
}
