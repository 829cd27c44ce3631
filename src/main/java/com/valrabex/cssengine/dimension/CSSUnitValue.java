package com.valrabex.cssengine.dimension;

/**
 * A CSS length: a number and its unit.
 */
public class CSSUnitValue {

    /**
     * The value of "auto": zero, so it resolves to 0 against any total.
     */
    public static final CSSUnitValue AUTO = new CSSUnitValue(0, CSSDimensionType.UNKNOWN);

    /**
     * The number as written, e.g. 50 for "50%".
     */
    public float value;

    /**
     * The unit the number was written in.
     */
    public CSSDimensionType type;

    public CSSUnitValue(float value, CSSDimensionType type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Resolves the length against a total: a percentage of it, a multiple of it for em, and the
     * number itself for pixels and bare numbers. For example 50% of 400 gives 200, 1.5em of 14
     * gives 21.
     */
    public float calcValue(int total) {
        switch (type) {
            case PERCENT:
                return value * total / 100f;
            case EM:
                return value * total;
            default:
                return value;
        }
    }

    @Override
    public CSSUnitValue clone() {
        return new CSSUnitValue(value, type);
    }

    @Override
    public String toString() {
        if (this == AUTO) {
            return "auto";
        }
        switch (type) {
            case PERCENT:
                return value + "%";
            case EXACT:
                return value + "px";
            case EM:
                return value + "em";
            default:
                return String.valueOf(value);
        }
    }
}
