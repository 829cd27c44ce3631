/*
 * Gives the base builder's createNewView hook a plain ImageView and sets nothing further on it.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.ImageView;

/**
 * Builds an {@link ImageView} ("imageview").
 */
public class PImageViewBuilder extends AbsPConcreteViewBuilder<ImageView> {

    @Override
    protected ImageView createNewView(Context context) {
        return new ImageView(context);
    }
}
