package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import co.midalor.xmlscene.XMLSceneLog;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "TextColor" attribute: the text color of a TextView or of an {@link ITextViewContainer}, as
 * "#RRGGBB", "#AARRGGBB" or a color name {@link Color#parseColor} knows ("white", "red", ...). A
 * value it cannot read leaves the color as it is.
 */
public class PTextColorAttribute implements IXMLSceneAttribute {
    private static final String TAG = PTextColorAttribute.class.getSimpleName();

    private Integer color;

    @Override
    public void setupValue(String value) {
        color = parseColor(TAG, value);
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
        if (color == null || buildingResult == null) {
            return;
        }
        if (buildingResult.view instanceof TextView) {
            ((TextView) buildingResult.view).setTextColor(color);
        } else if (buildingResult.view instanceof ITextViewContainer && ((ITextViewContainer) buildingResult.view).getTextView() != null) {
            ((ITextViewContainer) buildingResult.view).getTextView().setTextColor(color);
        }
    }

    /**
     * The color, or null (logged) when the value is not one.
     */
    static Integer parseColor(String tag, String value) {
        if (value == null) {
            return null;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            XMLSceneLog.w(tag, "Unknown color: " + value);
            return null;
        }
    }
}
