package com.valrabex.cssengine;

import android.view.View;

import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * One CSS property: parsed from its text value, then applied to a view.
 */
public interface ICSSAttribute {

    /**
     * Hook to change how a view is measured.
     */
    void adjustMeasure(View view, CSSMeasureParams measureSpec);

    /**
     * Hook to change how a view is laid out.
     */
    void adjustLayout(View view, CSSStyle style);

    /**
     * Applies the property to the view, with the style the view was matched with.
     */
    void applyTo(CSSStyle style, View view);

    /**
     * Returns a copy of this attribute, value included.
     */
    ICSSAttribute clone();

    /**
     * Returns the parsed value as text.
     */
    String getValue();

    /**
     * Parses the property's text value, e.g. "12px" or "red".
     */
    void setupValue(String property);

    /**
     * Merges the value of another attribute of the same property with this one.
     */
    void override(ICSSAttribute attribute);
}
