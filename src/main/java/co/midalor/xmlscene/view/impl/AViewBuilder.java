/*
 * Supplies a new, childless plain View on each createNewView call.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

/**
 * Builds a plain {@link View}.
 */
public class AViewBuilder extends AbsPConcreteViewBuilder<View> {

    @Override
    protected View createNewView(Context context) {
        return new View(context);
    }
}
