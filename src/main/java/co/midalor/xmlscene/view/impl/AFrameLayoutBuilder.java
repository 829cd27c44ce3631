/*
 * Supplies a new FrameLayout on each createNewView call, so no view is shared between builds.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Builds a {@link FrameLayout}.
 */
public class AFrameLayoutBuilder extends AbsPConcreteViewBuilder<FrameLayout> {

    @Override
    protected FrameLayout createNewView(Context context) {
        return new FrameLayout(context);
    }
}
