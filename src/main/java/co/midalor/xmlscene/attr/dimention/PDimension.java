package co.midalor.xmlscene.attr.dimention;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import co.midalor.xmlscene.util.XMLSceneUtils;

/**
 * A parsed length along the width or the height: a number of scene units, a percentage of the
 * parent's length, or the id of a dimension resource.
 */
public class PDimension {

    public enum DimensionType {
        WIDTH, HEIGHT
    }

    private final DimensionType type;
    private final float value;
    private final boolean isPercentage;
    private final boolean isResource;

    /**
     * A zero length.
     */
    public PDimension(DimensionType type) {
        this(type, 0f, false, false);
    }

    public PDimension(DimensionType type, float value, boolean isPercentage, boolean isResource) {
        this.type = type;
        this.value = value;
        this.isPercentage = isPercentage;
        this.isResource = isResource;
    }

    public DimensionType getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    public boolean isResource() {
        return isResource;
    }

    /**
     * Gives the length in pixels. A resource is read as a dimension resource, a percentage is
     * taken of parentSize, and scene units follow {@link XMLSceneUtils#scaleMode}: in DIPS mode
     * they are dips, in FIXED mode {@link XMLSceneUtils#fixedScaleHeight} units span the shorter
     * side of the screen.
     */
    public float toPixels(Context context, float parentSize) {
        if (isResource) {
            return context.getResources().getDimension((int) value);
        }
        if (isPercentage) {
            return parentSize * value / 100f;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (XMLSceneUtils.scaleMode == XMLSceneUtils.ScaleMode.DIPS) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
        }
        return value * Math.min(metrics.widthPixels, metrics.heightPixels) / XMLSceneUtils.fixedScaleHeight;
    }
}
