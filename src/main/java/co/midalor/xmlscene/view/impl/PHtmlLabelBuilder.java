package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import co.midalor.xmlscene.util.XMLSceneUtils;

/**
 * A label ("htmllabel") whose text is HTML. Links in it can be tapped.
 */
public class PHtmlLabelBuilder extends PLabelViewBuilder {

    @Override
    protected TextView createNewView(Context context) {
        // The HTML is read wherever the text is set, so the "text" attribute needs no change.
        TextView htmlView = new TextView(context) {
            @Override
            @SuppressWarnings("deprecation")
            public void setText(CharSequence text, BufferType type) {
                super.setText(text == null ? null : Html.fromHtml(text.toString()), type);
            }
        };
        // the same set-up as a label
        ViewCompat.setElevation(htmlView, 7);
        if (XMLSceneUtils.textViewMode == XMLSceneUtils.TextViewMode.NOPADDING) {
            htmlView.setIncludeFontPadding(false);
        }
        htmlView.setMovementMethod(LinkMovementMethod.getInstance());
        return htmlView;
    }
}
