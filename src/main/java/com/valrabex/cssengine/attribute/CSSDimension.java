/*
 * Holds one CSS length as a CSSUnitValue and parses it from text. The keywords left/top, center
 * and right/bottom become 0%, 50% and 100%. A trailing %, px or em picks the unit type, and "auto"
 * or null resets the value to the shared AUTO constant. Subclasses for margins, padding and font
 * size reuse setupValue and read unitValue directly, and calcValue resolves the stored value
 * against a size the caller supplies. The measure, layout and apply hooks do nothing here, so this
 * class by itself only stores and reports a value.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSDimensionType;
import com.valrabex.cssengine.dimension.CSSMeasureParams;
import com.valrabex.cssengine.dimension.CSSUnitValue;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSDimension implements ICSSAttribute {

    private static final String TOP = "top";
    private static final String BOTTOM = "bottom";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    private static final String CENTER = "center";
    private static final String BLANK_STR = "";
    private static final String percentStr = "%";
    private static final String pxStr = "px";
    private static final String emStr = "em";


    /**
     * Starts as the shared AUTO constant until setupValue runs; subclasses read and replace this
     * field directly.
     */
    protected CSSUnitValue unitValue = CSSUnitValue.AUTO;


    /**
     * Delegates to the unit value, passing the size the value is relative to, such as a parent
     * width for margins or the system text size for fonts.
     */
    public float calcValue(int total) {
        return unitValue.calcValue(total);
    }

    @Override
    public void adjustMeasure(View view, CSSMeasureParams measureSpec) {
    }

    @Override
    public void adjustLayout(View view, CSSStyle style) {
    }


    /**
     * Matches keyword positions case-sensitively and stores them as percentages, e.g. "right"
     * gives 100 PERCENT; returns false so that setupValue goes on to numeric parsing.
     */
    private boolean parseStringConstant(String property) {
        CSSDimensionType type = CSSDimensionType.PERCENT;
        if (LEFT.equals(property) || TOP.equals(property)) {
            unitValue = new CSSUnitValue(0, type);
            return true;
        }
        if (CENTER.equals(property) || BLANK_STR.equals(property)) {
            unitValue = new CSSUnitValue(50f, type);
            return true;
        }
        if (RIGHT.equals(property) || BOTTOM.equals(property)) {
            unitValue = new CSSUnitValue(100f, type);
            return true;
        }
        return false;
    }

    @Override
    public void applyTo(CSSStyle style, View view) {
    }

    @Override
    public CSSDimension clone() {
        CSSDimension attribute = new CSSDimension();
        attribute.unitValue = unitValue.clone();
        return attribute;
    }

    @Override
    public String getValue() {
        return unitValue.toString();
    }

    @Override
    public void setupValue(String property) {
        // "auto" is matched in any case, unlike the position keywords, and null never reaches the
        // parsing below.
        if (property == null || "auto".equalsIgnoreCase(property)) {
            unitValue = CSSUnitValue.AUTO;
            return;
        }
        CSSDimensionType type = CSSDimensionType.UNKNOWN;
        if (parseStringConstant(property)) {
            return;
        }
        // Only one suffix is stripped, e.g. "12px" gives EXACT 12, "50%" gives PERCENT 50, "1.5em"
        // gives EM 1.5, and a bare "7" keeps UNKNOWN with value 7.
        if (property.endsWith(percentStr)) {
            type = CSSDimensionType.PERCENT;
            property = property.substring(0, property.lastIndexOf(percentStr));
        } else if (property.endsWith(pxStr)) {
            type = CSSDimensionType.EXACT;
            property = property.substring(0, property.lastIndexOf(pxStr));
        } else if (property.endsWith(emStr)) {
            type = CSSDimensionType.EM;
            property = property.substring(0, property.lastIndexOf(emStr));
        }
        float value;
        // Text that is not a number after stripping yields 0 with the chosen type, e.g. "abcpx"
        // becomes EXACT 0.
        try {
            value = Float.parseFloat(property);
        } catch (NumberFormatException e) {
            value = 0;
        }
        unitValue = new CSSUnitValue(value, type);
    }

    public CSSUnitValue getUnitValue() {

        // Returns a clone rather than the field itself, and null only if the field was left null.
        return this.unitValue == null ? null : this.unitValue.clone();
    }

    @Override
    public void override(ICSSAttribute attribute) {
        if (attribute == null) {
            return;
        }
        // Takes the other dimension's unit value instance itself, not a clone, so both attributes
        // then share it; other attribute types are ignored.
        if (attribute instanceof CSSDimension) {
            this.unitValue = ((CSSDimension) attribute).unitValue;
        }
    }

    @Override
    public String toString() {
        // Falls back to a labelled form when no unit value is set, since getValue would
        // dereference null.
        if (this.unitValue == null) {
            return "CSSDimension{unitValue=" + this.unitValue + '}';
        } else {
            return  this.getValue();
        }
    }
}
