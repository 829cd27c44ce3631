package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * "LineBreakMode" attribute: text that does not fit is cut with an ellipsis at its start for a
 * value containing "head", in its middle for "middle" and at its end for "tail" (any case). Other
 * values (word wrap, clip) show no ellipsis.
 */
public class PLineBreakModeAttribute implements IXMLSceneAttribute {

    private TextUtils.TruncateAt truncateAt;

    @Override
    public void setupValue(String value) {
        String mode = value == null ? "" : value.toLowerCase();
        if (mode.contains("head")) {
            truncateAt = TextUtils.TruncateAt.START;
        } else if (mode.contains("middle")) {
            truncateAt = TextUtils.TruncateAt.MIDDLE;
        } else if (mode.contains("tail")) {
            truncateAt = TextUtils.TruncateAt.END;
        } else {
            truncateAt = null;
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
            ((TextView) buildingResult.view).setEllipsize(truncateAt);
        }
    }
}
