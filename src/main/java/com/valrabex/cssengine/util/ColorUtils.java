/*
 * Fills one shared, mutable map from lower-case colour name to ARGB value when the class loads.
 * Callers read sColorNameMap directly, and the private constructor means no instance is ever made.
 */
package com.valrabex.cssengine.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Colour names, the same table android.graphics.Color.parseColor accepts.
 */
public final class ColorUtils {

    /**
     * Lower-case colour name to opaque ARGB colour.
     */
    public static final Map<String, Integer> sColorNameMap = new HashMap<String, Integer>();

    static {
        // Several names map to equal values, such as gray and grey or aqua and cyan, so a lookup
        // accepts either spelling.
        put("black", 0xFF000000);
        put("darkgray", 0xFF444444);
        put("gray", 0xFF888888);
        put("lightgray", 0xFFCCCCCC);
        put("white", 0xFFFFFFFF);
        put("red", 0xFFFF0000);
        put("green", 0xFF00FF00);
        put("blue", 0xFF0000FF);
        put("yellow", 0xFFFFFF00);
        put("cyan", 0xFF00FFFF);
        put("magenta", 0xFFFF00FF);
        put("aqua", 0xFF00FFFF);
        put("fuchsia", 0xFFFF00FF);
        put("darkgrey", 0xFF444444);
        put("grey", 0xFF888888);
        put("lightgrey", 0xFFCCCCCC);
        put("lime", 0xFF00FF00);
        put("maroon", 0xFF800000);
        put("navy", 0xFF000080);
        put("olive", 0xFF808000);
        put("purple", 0xFF800080);
        put("silver", 0xFFC0C0C0);
        put("teal", 0xFF008080);
    }

    private ColorUtils() {
    }

    private static void put(String name, int color) {
        // Lower-casing with a fixed locale keeps keys the same on every device; putting a name
        // twice would replace its earlier value.
        sColorNameMap.put(name.toLowerCase(Locale.US), color);
    }
}
