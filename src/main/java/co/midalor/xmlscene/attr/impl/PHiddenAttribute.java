package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "Hidden" attribute: a hidden view is invisible but keeps its place in the layout. The value is
 * read by {@link AttrUtil#parseBoolean}.
 */
public class PHiddenAttribute implements IXMLSceneAttribute {

    private boolean hidden;

    @Override
    public void setupValue(String value) {
        hidden = AttrUtil.parseBoolean(value);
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
        if (buildingResult != null && buildingResult.view != null) {
            buildingResult.view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
