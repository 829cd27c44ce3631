package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "Text" and "title" attribute: the text of a TextView (labels, buttons, text fields) or of an
 * {@link ITextViewContainer}. The value is looked up as a string key through the element's
 * IAssetsContext; when no string has that key the value itself is shown.
 */
public class PTextAttribute implements IXMLSceneAttribute {

    private String text;
    private IAssetsContext assetsContext;

    @Override
    public void setupValue(String value) {
        this.text = value;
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
        if (buildingResult == null || text == null) {
            return;
        }
        TextView textView = null;
        if (buildingResult.view instanceof TextView) {
            textView = (TextView) buildingResult.view;
        } else if (buildingResult.view instanceof ITextViewContainer) {
            textView = ((ITextViewContainer) buildingResult.view).getTextView();
        }
        if (textView != null) {
            textView.setText(getLocalizedText(textView.getContext(), assetsContext, text));
        }
    }

    /**
     * The string stored under the key, or the key itself.
     */
    static CharSequence getLocalizedText(Context context, IAssetsContext assetsContext, String key) {
        CharSequence localized = (assetsContext != null && key.length() > 0) ? assetsContext.getString(context, key) : null;
        return localized != null ? localized : key;
    }
}
