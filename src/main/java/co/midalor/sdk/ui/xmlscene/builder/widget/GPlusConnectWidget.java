/*
 * Builds a deprecated XML-scene connect widget that hides itself when its sign-in plugin cannot be
 * used. addAttributes asks the authentication manager for the plugin. If it is absent or reports
 * its service unavailable, a zero size attribute is appended before the collection goes to the
 * base builder. The connected message is only stored and returned here.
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

@Deprecated
public class GPlusConnectWidget extends AbsPWidgetBuilder {
    public static final String PEGASUS_XML_TAG = "gplus-connect-widget";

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
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("Google+");
        if (plugin == null || !plugin.isServiceAvailable()) {
            PSizeAttribute pAttributeSize = new PSizeAttribute();
            // The attribute is added to the caller's own collection, so that collection must
            // accept additions and it keeps the extra entry afterwards.
            pAttributeSize.setupValue("{0,0}");

            sceneAttributes.add(pAttributeSize);
        }
        return super.addAttributes(sceneAttributes);
    }
}
