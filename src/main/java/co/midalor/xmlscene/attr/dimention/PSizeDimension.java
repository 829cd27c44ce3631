package co.midalor.xmlscene.attr.dimention;

import android.view.ViewGroup;

/**
 * A builder's resolved width or height: pixels, or {@link ViewGroup.LayoutParams#MATCH_PARENT} or
 * {@link ViewGroup.LayoutParams#WRAP_CONTENT}.
 */
public class PSizeDimension extends PDimension {

    public PSizeDimension(DimensionType type, float value) {
        super(type, value, false, false);
    }

    /**
     * True when the value is a length in pixels rather than MATCH_PARENT or WRAP_CONTENT.
     */
    public boolean isExact() {
        return getValue() >= 0;
    }
}
