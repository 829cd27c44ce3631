/*
 * Converts the "AnimationDuration" value from seconds to milliseconds once, in setupValue, and
 * hands it to the built PProgressBar only in the last phase, apply(BuildingResult). The pre-build
 * and builder phases do nothing. Its High priority is what places it ahead of the Medium
 * attributes.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.attr.AttributePriority;
import co.midalor.xmlscene.attr.IXMLScenePrioritizedAttribute;
import co.midalor.xmlscene.ui.view.PProgressBar;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "AnimationDuration" attribute of a spinner: the time in seconds one round of its frame animation
 * takes. It is applied before "image", which builds the animation.
 */
public class PAnimationDurationAttribute implements IXMLScenePrioritizedAttribute {

    /**
     * Null means no usable value was given, and apply then leaves the spinner's duration
     * untouched.
     */
    private Float durationMillis;

    @Override
    public void setupValue(String value) {
        try {
            // Example: "1.5" gives 1500 milliseconds. A null value makes parseFloat throw
            // NullPointerException, which is caught the same way as unparsable text.
            durationMillis = Float.parseFloat(value) * 1000f;
        } catch (NumberFormatException | NullPointerException e) {
            durationMillis = null;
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
        // The instanceof test also rejects a null view, so failed builds and views of other types
        // are skipped without a message.
        if (durationMillis != null && buildingResult != null && buildingResult.view instanceof PProgressBar) {
            ((PProgressBar) buildingResult.view).setAnimationDuration(durationMillis);
        }
    }

    @Override
    public AttributePriority getPriority() {
        return AttributePriority.High;
    }
}
