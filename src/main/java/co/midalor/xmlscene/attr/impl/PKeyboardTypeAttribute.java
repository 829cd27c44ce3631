/*
 * Maps a keyword in the value to one Android input type when parsed. On each build it replaces the
 * whole input type of a TextView with that type. Because the whole type is replaced, any
 * capitalization or password flags the view held before this call are dropped. The pre-build and
 * builder phases do nothing.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "KeyboardType" attribute of a text field: a value containing "email", "url", "decimal", "phone"
 * or "numberpad" (any case) asks for that kind of input; other values keep the text field as it is.
 */
public class PKeyboardTypeAttribute implements IXMLSceneAttribute {

    /**
     * TYPE_NULL marks an unrecognized value and makes apply skip the view.
     */
    private int inputType;

    @Override
    public void setupValue(String value) {
        // The keywords are checked in this order and the first match wins. For example,
        // "decimalPad" matches "decimal" and "phonePad" matches "phone" before "numberpad" is
        // tried. A null value is read as empty.
        String type = value == null ? "" : value.toLowerCase();
        if (type.contains("email")) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (type.contains("url")) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        } else if (type.contains("decimal")) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (type.contains("phone")) {
            inputType = InputType.TYPE_CLASS_PHONE;
        } else if (type.contains("numberpad")) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else {
            inputType = InputType.TYPE_NULL;
        }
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
        // Example: "NumberPad" sets TYPE_CLASS_NUMBER, while "default" matches no keyword and
        // leaves the view's input type unchanged.
        if (inputType != InputType.TYPE_NULL && buildingResult != null && buildingResult.view instanceof TextView) {
            ((TextView) buildingResult.view).setInputType(inputType);
        }
    }
}
