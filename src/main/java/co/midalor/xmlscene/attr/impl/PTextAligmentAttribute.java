/*
 * Reads a "TextAlignment" value into one of three horizontal gravities in setupValue. When
 * apply(BuildingResult) gets a built TextView, it sets that gravity combined with vertical
 * centering. The two other hooks do nothing. The parsed alignment is the only state carried from
 * setupValue to apply.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "TextAlignment" attribute: "left", "center" or "right" (any case). The text is centered
 * vertically. An unknown value leaves the alignment as it is.
 */
public class PTextAligmentAttribute implements IXMLSceneAttribute {

    public enum Alignment {
        Left("left", Gravity.LEFT),
        Center("center", Gravity.CENTER_HORIZONTAL),
        Right("right", Gravity.RIGHT);

        /**
         * The name used in the attribute value.
         */
        public final String alignmentStrName;
        private final int gravity;

        Alignment(String alignmentStrName, int gravity) {
            this.alignmentStrName = alignmentStrName;
            this.gravity = gravity;
        }
    }

    private Alignment alignment;

    @Override
    public void setupValue(String value) {
        // Resetting first matters: a value matching no name, or null (equalsIgnoreCase is false
        // for null), leaves no alignment, so apply changes nothing.
        alignment = null;
        for (Alignment a : Alignment.values()) {
            if (a.alignmentStrName.equalsIgnoreCase(value)) {
                alignment = a;
                break;
            }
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
        // Example: "Right" gives Gravity.RIGHT | Gravity.CENTER_VERTICAL. setGravity replaces the
        // view's whole gravity, including any earlier vertical part.
        if (alignment != null && buildingResult != null && buildingResult.view instanceof TextView) {
            ((TextView) buildingResult.view).setGravity(alignment.gravity | Gravity.CENTER_VERTICAL);
        }
    }
}
