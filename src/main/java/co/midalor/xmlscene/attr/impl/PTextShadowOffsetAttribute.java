/*
 * Parses "{dx,dy}" into two dimensions in setupValue. apply(BuildingResult) converts them to
 * pixels and resets a TextView's shadow with the new offset, keeping its current color.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.Pair;
import android.widget.TextView;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "ShadowOffset" attribute: the offset "{dx,dy}" of the text's shadow, in scene units (see
 * {@link PDimension#toPixels}). The shadow keeps the color "shadowColor" gives it.
 */
public class PTextShadowOffsetAttribute implements IXMLSceneAttribute {

    private PDimension dx;
    private PDimension dy;

    @Override
    public void setupValue(String value) {
        // An unreadable value yields no pair, so both parts become null and apply does nothing.
        Pair<String, String> pair = AttrUtil.parseStringPairInBraces(value);
        // dx is parsed as a width and dy as a height.
        dx = pair == null ? null : AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, pair.first);
        dy = pair == null ? null : AttrUtil.parseDimension(PDimension.DimensionType.HEIGHT, pair.second);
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
        if (dx != null && buildingResult != null && buildingResult.view instanceof TextView) {
            TextView textView = (TextView) buildingResult.view;
            Context context = textView.getContext();
            // setShadow keeps the blur at least SHADOW_RADIUS, so an offset set before any color
            // still has a visible radius. The color stays whatever the view already has.
            PTextShadowColorAttribute.setShadow(textView, dx.toPixels(context, 0), dy.toPixels(context, 0), textView.getShadowColor());
        }
    }
}
