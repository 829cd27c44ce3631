/*
 * Maps the CSS display property onto an Android View. The text "none", in any case, hides the view
 * with GONE, and any other text is stored as INVALID, which leaves the view untouched when
 * applied. Only applyTo acts; the measure and layout hooks are empty.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSDisplayAttribute implements ICSSAttribute {

    private static final String NONE_STR = "none";

    /**
     * Never null through the constructors shown; applyTo switches on it.
     */
    private DisplayTrait displayTrait;

    public CSSDisplayAttribute() {
        this.displayTrait = DisplayTrait.INVALID;
    }

    public CSSDisplayAttribute(DisplayTrait displayTrait) {
        this.displayTrait = displayTrait;
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureSpec) {
    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {
    }

    @Override
    public void applyTo(CSSStyle style, View view) {
        if (view == null) {
            return;
        }
        // INVALID has no case, so a display value other than none never makes a previously hidden
        // view visible again.
        switch (displayTrait) {
            case NONE:
                view.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public CSSDisplayAttribute clone() {
        return new CSSDisplayAttribute(displayTrait);
    }

    @Override
    public String getValue() {
        // Reports the enum name, e.g. NONE, not the source text.
        return displayTrait.name();
    }

    @Override
    public void setupValue(String property) {
        // A null property fails equalsIgnoreCase and becomes INVALID.
        if (NONE_STR.equalsIgnoreCase(property)) {
            this.displayTrait = DisplayTrait.NONE;
        } else {
            this.displayTrait = DisplayTrait.INVALID;
        }
    }

    @Override
    public void override(ICSSAttribute attribute) {
        if (attribute instanceof CSSDisplayAttribute) {
            ((CSSDisplayAttribute) attribute).displayTrait = displayTrait;
        }
    }

    private enum DisplayTrait {
        NONE,
        INVALID
    }
}
