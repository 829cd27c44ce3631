package co.midalor.xmlscene.ui.view;

import android.view.View;

/**
 * Told of a layout change of a view, with its new and its previous bounds.
 */
public interface OnLayoutChangeListenerCompatible {

    void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom);
}
