package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "Size" attribute: the width and height of a view as "{w,h}" or "fullscreen". Each part is a
 * dimension (see {@link AttrUtil#parseDimension}); -1 means match parent and -2 wrap content, and a
 * percentage is taken of the parent's resolved size. The size is resolved onto the builder before
 * the view is made, so the children's percentages refer to it, and is then set as the view's
 * layout size.
 */
public class PSizeAttribute implements IXMLSceneAttribute {

    private PDimension width;
    private PDimension height;

    @Override
    public void setupValue(String value) {
        width = null;
        height = null;
        if (value == null) {
            return;
        }
        if (AttrUtil.isFullScreenValue(value)) {
            width = new PDimension(PDimension.DimensionType.WIDTH, ViewGroup.LayoutParams.MATCH_PARENT, false, false);
            height = new PDimension(PDimension.DimensionType.HEIGHT, ViewGroup.LayoutParams.MATCH_PARENT, false, false);
            return;
        }
        Pair<String, String> pair = AttrUtil.parseStringPairInBraces(value);
        if (pair != null) {
            width = AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, pair.first);
            height = AttrUtil.parseDimension(PDimension.DimensionType.HEIGHT, pair.second);
        }
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
        if (width == null || viewBuilder == null) {
            return;
        }
        viewBuilder.setWidth(new PSizeDimension(PDimension.DimensionType.WIDTH, resolve(context, parentBuilder, width)));
        viewBuilder.setHeight(new PSizeDimension(PDimension.DimensionType.HEIGHT, resolve(context, parentBuilder, height)));
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        // ignore action
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (width == null || buildingResult == null || buildingResult.view == null || buildingResult.builder == null) {
            return;
        }
        View view = buildingResult.view;
        int w = (int) buildingResult.builder.getWidth().getValue();
        int h = (int) buildingResult.builder.getHeight().getValue();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(w, h);
        } else {
            params.width = w;
            params.height = h;
        }
        view.setLayoutParams(params);
    }

    /**
     * MATCH_PARENT and WRAP_CONTENT stay as they are; everything else becomes whole pixels.
     */
    private static float resolve(Context context, IXMLSceneConcreteViewBuilder parentBuilder, PDimension dimension) {
        if (!dimension.isPercentage() && !dimension.isResource()
                && (dimension.getValue() == ViewGroup.LayoutParams.MATCH_PARENT || dimension.getValue() == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            return dimension.getValue();
        }
        return Math.round(dimension.toPixels(context, getParentSize(context, parentBuilder, dimension.getType())));
    }

    /**
     * The first resolved pixel size up the builder chain; an element without one (it matches its
     * parent or wraps its content) refers to the screen.
     */
    static float getParentSize(Context context, IXMLSceneConcreteViewBuilder parentBuilder, PDimension.DimensionType type) {
        for (IXMLSceneConcreteViewBuilder builder = parentBuilder; builder != null; builder = builder.getParentBuilder()) {
            PSizeDimension size = type == PDimension.DimensionType.WIDTH ? builder.getWidth() : builder.getHeight();
            if (size != null && size.isExact()) {
                return size.getValue();
            }
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return type == PDimension.DimensionType.WIDTH ? metrics.widthPixels : metrics.heightPixels;
    }
}
