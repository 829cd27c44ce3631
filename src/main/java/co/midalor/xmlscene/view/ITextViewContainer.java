package co.midalor.xmlscene.view;

import android.widget.TextView;

/**
 * A view that shows its text in an inner TextView, which text attributes act on.
 */
public interface ITextViewContainer {

    TextView getTextView();
}
