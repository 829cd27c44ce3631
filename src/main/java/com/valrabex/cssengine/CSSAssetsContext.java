package com.valrabex.cssengine;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Resources the CSS engine reads from the app, set once with {@link CSSEngine#setAssetsContext}.
 */
public interface CSSAssetsContext {

    /**
     * Returns the font with the given name in the given Typeface style, or null when there is none.
     */
    Typeface getFont(Context context, String path, int style);
}
