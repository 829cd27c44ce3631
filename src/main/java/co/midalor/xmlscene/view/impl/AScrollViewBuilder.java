package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Builds a {@link ScrollView}, which takes one child.
 */
public class AScrollViewBuilder extends AbsPConcreteViewBuilder<ScrollView> {

    @Override
    protected ScrollView createNewView(Context context) {
        return new ScrollView(context);
    }
}
