/*
 * Applies a CSS margin length to one side or all four sides of a view. applyTo asks the MarginType
 * for a left, top, right, bottom array computed from the style's parent bounds. It then merges
 * that array over the view's current margins, so only non-zero results replace existing ones.
 * Horizontal sides are resolved against the parent width and vertical sides against the parent
 * height; views whose layout params carry no margins are left alone.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;
import android.view.ViewGroup;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.dimension.CSSUnitValue;
import com.valrabex.cssengine.style.CSSStyle;

public class CSSMarginAttribute extends CSSDimension {
    /**
     * Chooses which sides getMargins fills; the no-argument constructor uses All.
     */
    protected MarginType marginType;

    public CSSMarginAttribute() {
        super();
        this.marginType = MarginType.All;
    }

    public CSSMarginAttribute(MarginType marginType) {
        super();
        this.marginType = marginType;
    }

    @Override
    public void applyTo(CSSStyle style, View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Plain LayoutParams have no margin fields, so views inside such parents are skipped.
        if (params instanceof ViewGroup.MarginLayoutParams) {

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
            // Arrays follow setMargins order: left, top, right, bottom.
            int[] margins = marginType.getMargins(style, this);
            int[] originMargins = new int[]{
                    layoutParams.leftMargin
                    , layoutParams.topMargin
                    , layoutParams.rightMargin
                    , layoutParams.bottomMargin
            };
            // Keeps the view's own margin on every side whose computed value is 0, e.g. computed
            // {0,12,0,0} over {4,4,4,4} gives {4,12,4,4}; a margin of 0 therefore never clears an
            // existing one.
            originMargins = MarginType.merge(margins, originMargins);
            layoutParams.setMargins(originMargins[0], originMargins[1], originMargins[2], originMargins[3]);
        }
    }

    @Override
    public CSSMarginAttribute clone() {
        CSSMarginAttribute attribute = new CSSMarginAttribute(marginType);
        attribute.unitValue = unitValue.clone();
        return attribute;
    }

    @Override
    public void override(ICSSAttribute attribute) {
        super.override(attribute);
        if (attribute instanceof CSSMarginAttribute) {
            ((CSSMarginAttribute) attribute).marginType = this.marginType;
        }
    }

    public enum MarginType {
        Left {
            @Override
            public int[] getMargins(CSSStyle style, CSSMarginAttribute marginAttribute) {
                int[] margins = new int[4];
                // Parent width comes from the style's parent bounds, e.g. parentLeft 0 and
                // parentRight 720 give 720.
                int parentWidth = style.parentRight - style.parentLeft;
                margins[0] = getValue(marginAttribute.unitValue, parentWidth);
                return margins;
            }
        },
        Right {
            @Override
            public int[] getMargins(CSSStyle style, CSSMarginAttribute marginAttribute) {
                int[] margins = new int[4];
                int parentWidth = style.parentRight - style.parentLeft;
                margins[2] = getValue(marginAttribute.unitValue, parentWidth);
                return margins;
            }
        },
        Top {
            @Override
            public int[] getMargins(CSSStyle style, CSSMarginAttribute marginAttribute) {
                int[] margins = new int[4];
                int parentHeight = style.parentBottom - style.parentTop;
                margins[1] = getValue(marginAttribute.unitValue, parentHeight);
                return margins;
            }
        },
        Bottom {
            @Override
            public int[] getMargins(CSSStyle style, CSSMarginAttribute marginAttribute) {
                int[] margins = new int[4];
                int parentHeight = style.parentBottom - style.parentTop;
                margins[3] = getValue(marginAttribute.unitValue, parentHeight);
                return margins;
            }
        },
        All {
            @Override
            public int[] getMargins(CSSStyle style, CSSMarginAttribute marginAttribute) {
                // Each side uses the same unit value against its own axis, so a percentage can
                // give different left and top margins when the parent is not square.
                int[] margins = Left.getMargins(style, marginAttribute);
                margins = merge(Right.getMargins(style, marginAttribute), margins);
                margins = merge(Top.getMargins(style, marginAttribute), margins);
                margins = merge(Bottom.getMargins(style, marginAttribute), margins);
                return margins;
            }
        };

        /**
         * Overwrites target in place with each non-zero entry of carry and returns the same array.
         */
        protected static int[] merge(int[] carry, int[] target) {
            for (int i = 0; i < carry.length; i++) {
                if (carry[i] != 0) {
                    target[i] = carry[i];
                }
            }
            return target;
        }

        public abstract int[] getMargins(CSSStyle style, CSSMarginAttribute marginAttribute);

        /**
         * Truncates toward zero, e.g. 12.9 becomes 12 and -3.7 becomes -3.
         */
        int getValue(CSSUnitValue unitValue, int parentSize) {
            float value = unitValue.calcValue(parentSize);
            return (int) value;
        }
    }

}
