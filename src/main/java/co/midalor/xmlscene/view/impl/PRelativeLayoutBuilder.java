package co.midalor.xmlscene.view.impl;

import android.content.Context;

/**
 * Builds a {@link PCustomLayout} ("view", "RelativeLayout"), whose children are placed by their
 * frames.
 */
public class PRelativeLayoutBuilder extends AbsPConcreteViewBuilder<PCustomLayout> {

    @Override
    protected PCustomLayout createNewView(Context context) {
        return new PCustomLayout(context);
    }
}
