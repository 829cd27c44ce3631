/*
 * Stores the raw hint text and takes the element's IAssetsContext in the builder phase. On each
 * build it sets the TextView's hint to the text looked up through PTextAttribute.getLocalizedText
 * with that context. The builder phase has to run before the view phase, so that the lookup gets
 * the element's assets context rather than null.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "Placeholder" attribute: the hint of a text field, looked up like the "text" attribute.
 */
public class PPlaceholderAttribute implements IXMLSceneAttribute {

    private String placeholder;
    /**
     * Null until apply(Context, XMLSceneViewBuilder) runs, and passed on to the lookup as it is.
     */
    private IAssetsContext assetsContext;

    @Override
    public void setupValue(String value) {
        this.placeholder = value;
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
        // ignore action
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        assetsContext = viewBuilder.getAssetsContext();
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // A null placeholder leaves any existing hint in place instead of clearing it.
        if (buildingResult != null && buildingResult.view instanceof TextView && placeholder != null) {
            TextView textView = (TextView) buildingResult.view;
            textView.setHint(PTextAttribute.getLocalizedText(textView.getContext(), assetsContext, placeholder));
        }
    }
}
