package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.widget.ListView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "SeparatorStyle" attribute of a table view: a value containing "none" (any case) removes the
 * lines between rows; any other value keeps them.
 */
public class PSeparatorStyleAttribute implements IXMLSceneAttribute {

    private boolean none;

    @Override
    public void setupValue(String value) {
        none = value != null && value.toLowerCase().contains("none");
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
        if (none && buildingResult != null && buildingResult.view instanceof ListView) {
            ListView listView = (ListView) buildingResult.view;
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
    }
}
