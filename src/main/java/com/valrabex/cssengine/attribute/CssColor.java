/*
 * Parses a CSS color into an ARGB int and sets it as a TextView's text color. Names are looked up
 * first in ColorUtils.sColorNameMap, and anything else goes to Color.parseColor. Empty or
 * unparsable input falls back to white.
 */
package com.valrabex.cssengine.attribute;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.util.ColorUtils;

import java.util.Locale;

public class CssColor implements ICSSAttribute, ICSSInheritableAttribute {
    /**
     * ARGB color as used by Android's Color class; 0 until setupValue runs.
     */
    int color;

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureSpec) {
    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {
    }

    @Override
    public void applyTo(CSSStyle style, View view) {
        // Other view types are left unchanged.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(color);
        }
    }

    @Override
    public ICSSAttribute clone() {
        CssColor copy = new CssColor();
        copy.color = this.color;
        return copy;
    }

    @Override
    public String getValue() {
        // Reports the int in decimal, e.g. opaque white is -1.
        return String.valueOf(color);
    }

    @Override
    public void setupValue(String property) {
        if (TextUtils.isEmpty(property)) {
            this.color = Color.WHITE;
            return;
        }
        // Lower-casing with Locale.US makes the name lookup case-insensitive regardless of the
        // device locale.
        Integer colorInteger = ColorUtils.sColorNameMap.get(property.toLowerCase(Locale.US));


        if (colorInteger == null) {
            try {
                // Accepts the forms Color.parseColor knows, such as "#RRGGBB" or "#AARRGGBB"; its
                // IllegalArgumentException is caught below.
                this.color = Color.parseColor(property);
            } catch (IllegalArgumentException e) {
                this.color = Color.WHITE;
            }
        } else {
            this.color = colorInteger.intValue();
        }

    }

    @Override
    public void override(ICSSAttribute attribute) {
        // Takes the other attribute's color into this one; other attribute types are ignored.
        if (attribute instanceof CssColor) {
            this.color = ((CssColor) attribute).color;
        }
    }
}
