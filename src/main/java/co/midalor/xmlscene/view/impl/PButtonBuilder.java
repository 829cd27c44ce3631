/*
 * Supplies a new Button on each createNewView call; text attributes act on it directly.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.Button;

/**
 * Builds a {@link Button} ("button").
 */
public class PButtonBuilder extends AbsPConcreteViewBuilder<Button> {

    @Override
    protected Button createNewView(Context context) {
        return new Button(context);
    }
}
