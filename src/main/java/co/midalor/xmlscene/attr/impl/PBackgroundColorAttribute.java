/*
 * Parses the color once through PTextColorAttribute.parseColor, passing this class's tag. On each
 * build it paints the built view's background with that color. The pre-build and builder phases do
 * nothing.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "BackgroundColor" attribute: the background color of a view, written as for "textColor".
 */
public class PBackgroundColorAttribute implements IXMLSceneAttribute {
    private static final String TAG = PBackgroundColorAttribute.class.getSimpleName();

    /**
     * A null value is treated as no color, and apply then leaves the background as it is.
     */
    private Integer color;

    @Override
    public void setupValue(String value) {
        color = PTextColorAttribute.parseColor(TAG, value);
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
        // Any view type is accepted, so unlike the text attributes this check needs only a
        // non-null view.
        if (color != null && buildingResult != null && buildingResult.view != null) {
            buildingResult.view.setBackgroundColor(color);
        }
    }
}
