/*
 * Gives the base builder a new EditText from createNewView, with no further set-up, so it starts
 * empty.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.EditText;

/**
 * Builds an {@link EditText} ("textfield").
 */
public class PTextFieldBuilder extends AbsPConcreteViewBuilder<EditText> {

    @Override
    protected EditText createNewView(Context context) {
        return new EditText(context);
    }
}
