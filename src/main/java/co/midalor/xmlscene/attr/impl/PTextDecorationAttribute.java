/*
 * Turns a "TextDecoration" value into paint flags in setupValue. apply(BuildingResult) adds those
 * flags to a built TextView.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "TextDecoration" attribute: a value containing "underline" underlines the text, one containing
 * "strike" or "through" strikes it through (any case, both may be given).
 */
public class PTextDecorationAttribute implements IXMLSceneAttribute {

    private int paintFlags;

    @Override
    public void setupValue(String value) {
        // A null value is read as empty, which yields no flags.
        String decoration = value == null ? "" : value.toLowerCase();
        paintFlags = 0;
        if (decoration.contains("underline")) {
            paintFlags |= Paint.UNDERLINE_TEXT_FLAG;
        }
        // "through" alone also matches. "Underline line-through" sets both flags.
        if (decoration.contains("strike") || decoration.contains("through")) {
            paintFlags |= Paint.STRIKE_THRU_TEXT_FLAG;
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
        if (buildingResult != null && buildingResult.view instanceof TextView) {
            TextView textView = (TextView) buildingResult.view;
            // The flags are ORed with the view's current ones. Decoration is only ever added,
            // never cleared, and a value with no flags leaves the view unchanged.
            textView.setPaintFlags(textView.getPaintFlags() | paintFlags);
        }
    }
}
