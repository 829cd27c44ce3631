package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "ShadowColor" attribute: the color of the text's shadow, written as for "textColor". The shadow
 * keeps the offset "shadowOffset" gives it.
 */
public class PTextShadowColorAttribute implements IXMLSceneAttribute {
    private static final String TAG = PTextShadowColorAttribute.class.getSimpleName();

    /**
     * The blur of the shadow. A text shadow shows only with a blur above zero.
     */
    private static final float SHADOW_RADIUS = 1f;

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
        if (color != null && buildingResult != null && buildingResult.view instanceof TextView) {
            TextView textView = (TextView) buildingResult.view;
            setShadow(textView, textView.getShadowDx(), textView.getShadowDy(), color);
        }
    }

    static void setShadow(TextView textView, float dx, float dy, int color) {
        textView.setShadowLayer(Math.max(SHADOW_RADIUS, textView.getShadowRadius()), dx, dy, color);
    }
}
