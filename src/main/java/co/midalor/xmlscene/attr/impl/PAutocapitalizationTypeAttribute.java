/*
 * Turns the value into a single capitalization flag when parsed. On each build it rewrites only
 * the capitalization bits of a TextView's current input type, so the view's input class and other
 * flags stay as they already are. The pre-build and builder phases do nothing.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "AutocapitalizationType" attribute of a text field: a value containing "words", "sentences" or
 * "allcharacters" (any case) capitalizes that way; any other value ("none") turns capitalizing off.
 */
public class PAutocapitalizationTypeAttribute implements IXMLSceneAttribute {

    /**
     * All three capitalization flags are cleared together, so at most one of them is set after
     * apply.
     */
    private static final int CAP_FLAGS = InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;

    private int capFlag;

    @Override
    public void setupValue(String value) {
        // The checks run in this order and the first match wins, so a value containing both
        // "words" and "sentences" capitalizes words. A null value counts as empty and turns
        // capitalizing off.
        String type = value == null ? "" : value.toLowerCase();
        if (type.contains("words")) {
            capFlag = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        } else if (type.contains("sentences")) {
            capFlag = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        } else if (type.contains("allcharacters")) {
            capFlag = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        } else {
            capFlag = 0;
        }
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
        if (buildingResult != null && buildingResult.view instanceof TextView) {
            TextView textView = (TextView) buildingResult.view;
            // Example: an input type of TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_WORDS with capFlag
            // CAP_SENTENCES becomes TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_CAP_SENTENCES. With capFlag 0
            // it becomes plain TYPE_CLASS_TEXT.
            textView.setInputType((textView.getInputType() & ~CAP_FLAGS) | capFlag);
        }
    }
}
