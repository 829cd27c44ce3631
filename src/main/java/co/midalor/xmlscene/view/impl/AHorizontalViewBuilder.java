package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Builds a {@link HorizontalScrollView}, which takes one child.
 */
public class AHorizontalViewBuilder extends AbsPConcreteViewBuilder<HorizontalScrollView> {

    @Override
    protected HorizontalScrollView createNewView(Context context) {
        return new HorizontalScrollView(context);
    }
}
