/*
 * Parses the flag once and, on each build, turns the built view's vertical scroll bar on or off.
 * The pre-build and builder phases do nothing.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "ShowsVerticalScrollIndicator" attribute: whether a view shows its vertical scroll bar (see
 * {@link AttrUtil#parseBoolean}).
 */
public class PShowsVerticalScrollIndicatorAttribute implements IXMLSceneAttribute {

    /**
     * Both values take effect: true shows the scroll bar and false hides it, rather than false
     * being ignored.
     */
    private boolean shows;

    @Override
    public void setupValue(String value) {
        shows = AttrUtil.parseBoolean(value);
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
        // No view type is required, so only a null result or a null view is skipped.
        if (buildingResult != null && buildingResult.view != null) {
            buildingResult.view.setVerticalScrollBarEnabled(shows);
        }
    }
}
