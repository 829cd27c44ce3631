package co.midalor.xmlscene.view.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.midalor.xmlscene.view.BuildingResult;

import java.util.List;

/**
 * Stacks children in a LinearLayout. The attributes are space-separated words: "horizontal" or
 * "vertical" (the default), and a number giving the space in pixels left before every child but
 * the first.
 */
public class LinearViewLayoutStrategy implements IViewLayoutStrategy {

    private static final String HORIZONTAL = "horizontal";

    private int orientation = LinearLayout.VERTICAL;
    private int spacing = 0;

    /**
     * Null or empty attributes give a vertical stack without spacing.
     */
    public LinearViewLayoutStrategy(String attributes) {
        if (attributes == null) {
            return;
        }
        for (String word : attributes.trim().split("\\s+")) {
            if (HORIZONTAL.equalsIgnoreCase(word)) {
                orientation = LinearLayout.HORIZONTAL;
            } else {
                try {
                    spacing = Integer.parseInt(word);
                } catch (NumberFormatException e) {
                    // "vertical" and unknown words keep the defaults
                }
            }
        }
    }

    @Override
    public void apply(View parentView, List<BuildingResult> children) {
        if (parentView instanceof LinearLayout) {
            ((LinearLayout) parentView).setOrientation(orientation);
        }
        boolean first = true;
        for (BuildingResult child : children) {
            if (child == null || child.view == null) {
                continue;
            }
            ViewGroup.LayoutParams params = child.view.getLayoutParams();
            LinearLayout.LayoutParams linearParams = params != null ? new LinearLayout.LayoutParams(params)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!first) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    linearParams.leftMargin = spacing;
                } else {
                    linearParams.topMargin = spacing;
                }
            }
            child.view.setLayoutParams(linearParams);
            first = false;
        }
    }
}
