package co.midalor.demoscenepack.widget;

import android.content.Context;
import android.view.ViewGroup;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.PCustomLayout;
import co.midalor.xmlscene.view.impl.PRelativeLayoutBuilder;

/**
 * Builds the "modal-window-widget" element: a layer over the scene that dims what lies beneath
 * and takes every tap that misses its children, so only the window's own controls can be used.
 * Without a "frame" or "size" it covers its parent; its children are placed by their frames as in
 * a "view".
 */
public class ModalWindowWidgetBuilder extends PRelativeLayoutBuilder {

    private static final String TAG = "ModalWindowWidgetBuilder";
    private static final int DIM_COLOR = 0x99000000;

    @Override
    protected PCustomLayout createNewView(Context context) {
        PCustomLayout layer = super.createNewView(context);
        // A clickable view consumes the touches its children leave, so they never reach the scene
        // below.
        layer.setClickable(true);
        return layer;
    }

    /**
     * The dim colour and the full size go on before the attributes, so "backgroundColor",
     * "frame" and "size" still win.
     */
    @Override
    public void applyAttributes(BuildingResult<PCustomLayout> result) {
        if (result != null && result.view != null) {
            result.view.setBackgroundColor(DIM_COLOR);
            if (result.view.getLayoutParams() == null) {
                result.view.setLayoutParams(new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        super.applyAttributes(result);
    }
}
