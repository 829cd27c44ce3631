/*
 * Reads the flag once. On each build of a TextView it switches the view to password text input
 * when the flag is true. The pre-build and builder phases do nothing.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "SecureTextEntry" attribute: when true (see {@link AttrUtil#parseBoolean}) a text field takes a
 * password and hides what is typed.
 */
public class PSecureTextEntryAttribute implements IXMLSceneAttribute {

    /**
     * False by default, so a false value or an element without this attribute never touches the
     * input type.
     */
    private boolean secure;

    @Override
    public void setupValue(String value) {
        secure = AttrUtil.parseBoolean(value);
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
        // ignore action
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        // ignore action
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // The whole input type is replaced, so keyboard or capitalization settings applied to the
        // view before this are dropped. A false flag leaves the type as it was; it does not turn
        // password input off.
        if (secure && buildingResult != null && buildingResult.view instanceof TextView) {
            ((TextView) buildingResult.view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
