/*
 * setupValue parses "{x,y}" into two dimensions. apply(BuildingResult) resolves them in pixels
 * against the parent builder's size and writes them as the view's left and top margins. The parent
 * is reached through the result's builder, so a result without one is skipped.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "Origin" attribute: the position "{x,y}" of a view's top left corner in its parent, set as the
 * view's left and top margins. Each part is a dimension (see {@link AttrUtil#parseDimension}); a
 * percentage is taken of the parent's resolved size.
 */
public class PViewPositionAttribute implements IXMLSceneAttribute {

    private PDimension x;
    private PDimension y;

    @Override
    public void setupValue(String value) {
        Pair<String, String> pair = AttrUtil.parseStringPairInBraces(value);
        // An unreadable value clears both parts, which makes apply return early.
        if (pair == null) {
            x = null;
            y = null;
            return;
        }
        x = AttrUtil.parseDimension(PDimension.DimensionType.WIDTH, pair.first);
        y = AttrUtil.parseDimension(PDimension.DimensionType.HEIGHT, pair.second);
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
        // Only x is checked. Without a builder there is no parent size to resolve percentages
        // against.
        if (x == null || buildingResult == null || buildingResult.view == null || buildingResult.builder == null) {
            return;
        }
        View view = buildingResult.view;
        Context context = view.getContext();
        IXMLSceneConcreteViewBuilder parentBuilder = buildingResult.builder.getParentBuilder();
        // Each axis uses the parent's size along that axis. Math.round turns 12.5 pixels into 13.
        int left = Math.round(x.toPixels(context, PSizeAttribute.getParentSize(context, parentBuilder, PDimension.DimensionType.WIDTH)));
        int top = Math.round(y.toPixels(context, PSizeAttribute.getParentSize(context, parentBuilder, PDimension.DimensionType.HEIGHT)));

        // Existing margin parameters are reused, so the right and bottom margins are kept. Other
        // parameters are copied to keep the width and height. With none, the view wraps its
        // content.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) params;
        } else if (params != null) {
            marginParams = new ViewGroup.MarginLayoutParams(params);
        } else {
            marginParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        marginParams.leftMargin = left;
        marginParams.topMargin = top;
        // Setting the parameters again is required because a new object may have been made above.
        view.setLayoutParams(marginParams);
    }
}
