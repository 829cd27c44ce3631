/*
 * Resolves a CSS font-family list to a Typeface and sets it on TextViews. setupValue stores the
 * raw list and clears the cached Typeface. The first applyTo after that resolves the list through
 * the engine's assets context, using the style (bold, italic) of the view's current typeface, and
 * caches the result for later views. When no listed name resolves, a default typeface in that
 * style is used instead.
 */
package com.valrabex.cssengine.attribute;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.CSSAssetsContext;
import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSFontFamily implements ICSSAttribute, ICSSInheritableAttribute {

    public static final String COMMA_STR = ",";
    public static final String QUOTE_STR = "\"";
    public static final String BLANK_STR = "";
    /**
     * Cached result of resolving fontString; null means not yet resolved or nothing to resolve. It
     * is package-visible and shared by reference in clone.
     */
    Typeface type;
    private String fontString;

    /**
     * Once the cache is filled, later calls ignore the style argument, so two views with different
     * base styles get the same Typeface.
     */
    private Typeface getType(Context context, Typeface base) {
        if (type != null) {
            return type;
        }
        int style = base != null ? base.getStyle() : Typeface.NORMAL;
        setupTypeField(context, style);
        return type;
    }

    private void setupTypeField(Context context, int typeStyle) {
        // With no font list the cache stays null, and applyTo then passes null to setTypeface.
        if (TextUtils.isEmpty(this.fontString)) {
            this.type = null;
            return;
        }
        CSSAssetsContext assetsContext = CSSEngine.assetsContext();
        // Names are tried in order, with quotes and outer spaces removed and lower-cased. The first
        // one the assets context yields wins, e.g. "\"Roboto\", serif" tries "roboto" and then
        // "serif".
        String[] names = this.fontString.split(COMMA_STR);
        for (String s : names) {
            s = s.replace(QUOTE_STR, BLANK_STR).trim().toLowerCase();
            // Without an assets context every name fails and is logged, ending in the default
            // fallback below.
            if (assetsContext != null) {
                this.type = assetsContext.getFont(context, s, typeStyle);
            }
            if (this.type != null) {
                return;
            } else {
                Log.e("font", "no font for " + s);
            }
        }
        // Reached only when no name resolved, so the cache is never null after a non-empty list.
        this.type = Typeface.create(Typeface.DEFAULT, typeStyle);
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureSpec) {
    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {
    }

    @Override
    public void applyTo(CSSStyle style, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface old = textView.getTypeface();
            textView.setTypeface(getType(view.getContext(), old));
        }
    }

    @Override
    public ICSSAttribute clone() {
        CSSFontFamily family = new CSSFontFamily();
        family.type = type;
        family.fontString = this.fontString;
        return family;
    }

    @Override
    public String getValue() {
        // Empty until applyTo has resolved the list; otherwise the Typeface's own toString.
        return this.type == null ? BLANK_STR : this.type.toString();
    }

    @Override
    public void override(ICSSAttribute attribute) {
        // Writes this attribute's values into the argument, which must be a CSSFontFamily; any
        // other type throws ClassCastException at the cast.
        CSSFontFamily family = (CSSFontFamily) attribute;
        family.type = this.type;
        family.fontString = this.fontString;
    }

    @Override
    public void setupValue(String property) {
        // Clearing the cache forces the next applyTo to resolve the new list.
        this.fontString = property;
        this.type = null;
    }
}
