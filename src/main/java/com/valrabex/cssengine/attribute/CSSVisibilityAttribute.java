/*
 * Maps the CSS visibility property onto an Android View. setupValue turns "hidden" or "visible",
 * in any case, into a trait, and everything else, null included, into INVALID. applyTo then sets
 * INVISIBLE or VISIBLE and leaves the view alone for INVALID. The measure and layout hooks are
 * empty.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSVisibilityAttribute implements ICSSAttribute {

    private static final String HIDDEN_STR = "hidden";
    private static final String VISIBLE_STR = "visible";
    /**
     * Never null through the constructors shown; applyTo switches on it.
     */
    private VisibilityTrait visibilityTrait;

    public CSSVisibilityAttribute() {
        this.visibilityTrait = VisibilityTrait.INVALID;
    }

    public CSSVisibilityAttribute(VisibilityTrait visibilityTrait) {
        this.visibilityTrait = visibilityTrait;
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
        switch (visibilityTrait) {
            case HIDDEN:
                // INVISIBLE keeps the view's space in layout, unlike the GONE used for display
                // none.
                view.setVisibility(View.INVISIBLE);
                break;
            case VISIBLE:
                view.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public CSSVisibilityAttribute clone() {
        return new CSSVisibilityAttribute(visibilityTrait);
    }

    @Override
    public String getValue() {
        // Reports the enum name, e.g. HIDDEN, not the original text.
        return this.visibilityTrait.name();
    }

    @Override
    public void setupValue(String property) {
        // Matching ignores case, so "Hidden" also counts; null matches neither value.
        if (HIDDEN_STR.equalsIgnoreCase(property)) {
            this.visibilityTrait = VisibilityTrait.HIDDEN;
        } else if (VISIBLE_STR.equalsIgnoreCase(property)) {
            this.visibilityTrait = VisibilityTrait.VISIBLE;
        } else {
            this.visibilityTrait = VisibilityTrait.INVALID;
        }
    }

    @Override
    public void override(ICSSAttribute attribute) {
        if (attribute instanceof CSSVisibilityAttribute) {
            ((CSSVisibilityAttribute) attribute).visibilityTrait = visibilityTrait;
        }
    }

    static enum VisibilityTrait {
        HIDDEN,
        VISIBLE,
        INVALID
    }
}
