/*
 * Sets a TextView's text size from a CSS length, scaled to the screen. The stored value is
 * resolved against a fixed system size of 14. The result is multiplied by the shorter screen side
 * over CSSEngine.fixedScaleHeight, then by CSSEngine.textScaleHeight, and applied in raw pixels.
 * Parsing, storage and the unit types come from CSSDimension.
 */
package com.valrabex.cssengine.attribute;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSFontSize extends CSSDimension implements ICSSInheritableAttribute {
    /**
     * Default text size.
     */
    public static final int DEF_SYSTEM_TEXT_SIZE = 14;

    /**
     * System text size.
     */
    private static Integer systemTextSize = CSSFontSize.DEF_SYSTEM_TEXT_SIZE;

    /**
     * Ignores the view and returns the static value, which holds only the default here.
     */
    private int getSystemTextSize(View view) {
        return CSSFontSize.systemTextSize;
    }

    @Override
    public void applyTo(CSSStyle style, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Values of 0 or below leave the text size as it is, so a parse failure that yields 0
            // changes nothing.
            if (this.unitValue.value > 0) {
                float textSize = unitValue.calcValue(getSystemTextSize(view));
                // scale by the shorter screen side
                DisplayMetrics metrics = view.getResources().getDisplayMetrics();
                // Uses the width in portrait and the height otherwise, e.g. a 1080x1920 screen
                // divides 1080 by fixedScaleHeight; a square screen takes the else branch with the
                // same result.
                if (metrics.heightPixels > metrics.widthPixels) {
                    float multiplier = (float) metrics.widthPixels / CSSEngine.fixedScaleHeight;
                    textSize *= multiplier;
                } else {
                    float multiplier = (float) metrics.heightPixels / CSSEngine.fixedScaleHeight;
                    textSize *= multiplier;
                }
                // COMPLEX_UNIT_PX sets raw pixels, so Android applies no further density or
                // font-scale scaling.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * CSSEngine.textScaleHeight);
            }

        }
        // CSSDimension.applyTo is empty, so this call has no effect on the view.
        super.applyTo(style, view);
    }

    @Override
    public CSSFontSize clone() {
        CSSFontSize fontSize = new CSSFontSize();
        fontSize.unitValue = unitValue.clone();
        return fontSize;
    }

    @Override
    public void override(ICSSAttribute attribute) {
        // Writes a clone of this size into the other font size.
        if (attribute instanceof CSSFontSize) {
            ((CSSFontSize) attribute).unitValue = unitValue.clone();
        }
    }

}
