package com.valrabex.cssengine.dimension;

/**
 * The unit of a CSS length.
 */
public enum CSSDimensionType {
    /** A percentage of the total, e.g. "50%". */
    PERCENT,
    /** Pixels, e.g. "12px". */
    EXACT,
    /** A multiple of the total, e.g. "1.5em". */
    EM,
    /** A bare number, taken as pixels. */
    UNKNOWN
}
