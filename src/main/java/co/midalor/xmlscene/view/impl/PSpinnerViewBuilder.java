/*
 * Gives the base builder a new PProgressBar from createNewView and sets no attributes or children
 * on it here.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;

import co.midalor.xmlscene.ui.view.PProgressBar;

/**
 * Builds a {@link PProgressBar} ("spinner-view").
 */
public class PSpinnerViewBuilder extends AbsPConcreteViewBuilder<PProgressBar> {

    @Override
    protected PProgressBar createNewView(Context context) {
        return new PProgressBar(context);
    }
}
