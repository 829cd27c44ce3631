package co.midalor.demoscenepack.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.AbsPConcreteViewBuilder;

/**
 * Builds the "messages-badge-widget" element: a round red badge with the number of waiting
 * messages in white. The number is the badge's text (the "text" attribute or setText); the badge
 * hides itself while the text is empty or "0".
 */
public class MessagesBadgeWidgetBuilder extends AbsPConcreteViewBuilder<TextView> {

    private static final String TAG = "MessagesBadgeWidgetBuilder";
    private static final int BADGE_COLOR = 0xffe53935;

    @Override
    protected TextView createNewView(Context context) {
        final TextView badge = new TextView(context);
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(Color.WHITE);
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setSingleLine(true);
        badge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateVisibility(badge);
            }
        });
        updateVisibility(badge);
        return badge;
    }

    /**
     * The badge shape goes on before the attributes, because the build resets the background to
     * transparent after the view is made; a "backgroundColor" attribute still replaces it.
     */
    @Override
    public void applyAttributes(BuildingResult<TextView> result) {
        if (result != null && result.view != null) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(BADGE_COLOR);
            result.view.setBackground(shape);
        }
        super.applyAttributes(result);
        if (result != null && result.view != null) {
            updateVisibility(result.view);
        }
    }

    private static void updateVisibility(TextView badge) {
        CharSequence text = badge.getText();
        boolean empty = TextUtils.isEmpty(text) || "0".equals(text.toString().trim());
        badge.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }
}
