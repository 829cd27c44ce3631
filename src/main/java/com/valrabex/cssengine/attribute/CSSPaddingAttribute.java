/*
 * Applies a CSS padding length to one side or all four sides of a view through View.setPadding.
 * PaddingType computes a left, top, right, bottom array from the style's parent bounds, with
 * horizontal sides against the parent width and vertical sides against the parent height. applyTo
 * merges that array over the view's current padding, so only non-zero results replace existing
 * values. Parsing and storage of the length come from CSSDimension.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSUnitValue;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSPaddingAttribute extends CSSDimension {
    /**
     * Selects which sides getPaddings fills; the no-argument constructor uses All.
     */
    protected PaddingType paddingType;

    public CSSPaddingAttribute() {
        super();
        this.paddingType = PaddingType.All;
    }

    public CSSPaddingAttribute(PaddingType paddingType) {
        super();
        this.paddingType = paddingType;
    }

    @Override
    public void applyTo(CSSStyle style, View view) {
        if (view == null) {
            return;
        }
        // Unlike margins, padding needs no layout params check, so any non-null view is changed.
        int[] paddings = paddingType.getPaddings(style, this);
        int[] originPaddings = new int[]{
                view.getPaddingLeft()
                , view.getPaddingTop()
                , view.getPaddingRight()
                , view.getPaddingBottom()
        };
        // Sides computed as 0 keep their current padding, e.g. computed {8,0,8,0} over {2,2,2,2}
        // gives {8,2,8,2}.
        originPaddings = PaddingType.merge(paddings, originPaddings);
        view.setPadding(originPaddings[0], originPaddings[1], originPaddings[2], originPaddings[3]);
    }

    @Override
    public CSSPaddingAttribute clone() {
        CSSPaddingAttribute attribute = new CSSPaddingAttribute(paddingType);
        attribute.unitValue = unitValue.clone();
        return attribute;
    }

    @Override
    public void override(ICSSAttribute attribute) {
        super.override(attribute);
        if (attribute instanceof CSSPaddingAttribute) {
            ((CSSPaddingAttribute) attribute).paddingType = this.paddingType;
        }
    }

    public enum PaddingType {
        Left {
            @Override
            public int[] getPaddings(CSSStyle style, CSSPaddingAttribute paddingAttribute) {
                int[] paddings = new int[4];
                int parentWidth = style.parentRight - style.parentLeft;
                paddings[0] = getValue(paddingAttribute.unitValue, parentWidth);
                return paddings;
            }
        },
        Right {
            @Override
            public int[] getPaddings(CSSStyle style, CSSPaddingAttribute paddingAttribute) {
                int[] paddings = new int[4];
                int parentWidth = style.parentRight - style.parentLeft;
                paddings[2] = getValue(paddingAttribute.unitValue, parentWidth);
                return paddings;
            }
        },
        Top {
            @Override
            public int[] getPaddings(CSSStyle style, CSSPaddingAttribute paddingAttribute) {
                int[] paddings = new int[4];
                // Parent height is parentBottom minus parentTop, e.g. 100 and 1300 give 1200.
                int parentHeight = style.parentBottom - style.parentTop;
                paddings[1] = getValue(paddingAttribute.unitValue, parentHeight);
                return paddings;
            }
        },
        Bottom {
            @Override
            public int[] getPaddings(CSSStyle style, CSSPaddingAttribute paddingAttribute) {
                int[] paddings = new int[4];
                int parentHeight = style.parentBottom - style.parentTop;
                paddings[3] = getValue(paddingAttribute.unitValue, parentHeight);
                return paddings;
            }
        },
        All {
            @Override
            public int[] getPaddings(CSSStyle style, CSSPaddingAttribute paddingAttribute) {
                // Starts from the left-only array and folds in the other sides; their entries
                // never overlap, so merge only fills the empty slots.
                int[] paddings = Left.getPaddings(style, paddingAttribute);
                paddings = merge(Right.getPaddings(style, paddingAttribute), paddings);
                paddings = merge(Top.getPaddings(style, paddingAttribute), paddings);
                paddings = merge(Bottom.getPaddings(style, paddingAttribute), paddings);
                return paddings;
            }
        };

        /**
         * Mutates and returns target; zeros in carry are treated as unset.
         */
        protected static int[] merge(int[] carry, int[] target) {
            for (int i = 0; i < carry.length; i++) {
                if (carry[i] != 0) {
                    target[i] = carry[i];
                }
            }
            return target;
        }

        public abstract int[] getPaddings(CSSStyle style, CSSPaddingAttribute paddingAttribute);

        /**
         * The int cast drops the fraction, e.g. 7.5 becomes 7.
         */
        int getValue(CSSUnitValue unitValue, int parentSize) {
            float value = unitValue.calcValue(parentSize);
            return (int) value;
        }

    }

}
