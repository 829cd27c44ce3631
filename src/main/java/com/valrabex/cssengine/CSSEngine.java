package com.valrabex.cssengine;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import co.midalor.sdk.R;

import com.valrabex.cssengine.attribute.CSSDisplayAttribute;
import com.valrabex.cssengine.attribute.CSSFontFamily;
import com.valrabex.cssengine.attribute.CSSFontSize;
import com.valrabex.cssengine.attribute.CSSMarginAttribute;
import com.valrabex.cssengine.attribute.CSSPaddingAttribute;
import com.valrabex.cssengine.attribute.CSSVisibilityAttribute;
import com.valrabex.cssengine.attribute.CssColor;
import com.valrabex.cssengine.style.CSSStyle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Parses CSS style sheets and applies their rules to view hierarchies.
 * <p>
 * Selectors are "#id" (the XML scene id a view carries as a tag), an element name (the view's
 * class simple name, e.g. "TextView", in any case) and "*", in comma-separated lists. An id rule
 * wins over an element rule, which wins over "*"; among equals the later rule wins. Color and the
 * font properties pass from a view to its children.
 */
public class CSSEngine {

    private static final String TAG = CSSEngine.class.getSimpleName();

    private static final Pattern COMMENT = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_-]+");
    private static final String UNIVERSAL = "*";
    private static final String ID_PREFIX = "#";

    private static final int UNIVERSAL_SPECIFICITY = 0;
    private static final int ELEMENT_SPECIFICITY = 1;
    private static final int ID_SPECIFICITY = 100;

    /**
     * Property name to a blank attribute, cloned for each declaration.
     */
    private static final Map<String, ICSSAttribute> PROPERTIES = new HashMap<String, ICSSAttribute>();

    static {
        PROPERTIES.put("color", new CssColor());
        PROPERTIES.put("font-family", new CSSFontFamily());
        PROPERTIES.put("font-size", new CSSFontSize());
        PROPERTIES.put("display", new CSSDisplayAttribute());
        PROPERTIES.put("visibility", new CSSVisibilityAttribute());
        PROPERTIES.put("margin", new CSSMarginAttribute(CSSMarginAttribute.MarginType.All));
        PROPERTIES.put("margin-left", new CSSMarginAttribute(CSSMarginAttribute.MarginType.Left));
        PROPERTIES.put("margin-top", new CSSMarginAttribute(CSSMarginAttribute.MarginType.Top));
        PROPERTIES.put("margin-right", new CSSMarginAttribute(CSSMarginAttribute.MarginType.Right));
        PROPERTIES.put("margin-bottom", new CSSMarginAttribute(CSSMarginAttribute.MarginType.Bottom));
        PROPERTIES.put("padding", new CSSPaddingAttribute(CSSPaddingAttribute.PaddingType.All));
        PROPERTIES.put("padding-left", new CSSPaddingAttribute(CSSPaddingAttribute.PaddingType.Left));
        PROPERTIES.put("padding-top", new CSSPaddingAttribute(CSSPaddingAttribute.PaddingType.Top));
        PROPERTIES.put("padding-right", new CSSPaddingAttribute(CSSPaddingAttribute.PaddingType.Right));
        PROPERTIES.put("padding-bottom", new CSSPaddingAttribute(CSSPaddingAttribute.PaddingType.Bottom));
    }

    /**
     * How scenes are scaled to the screen, as in the XML scene engine.
     */
    public enum ScaleMode {
        DIPS,
        FIXED
    }

    /**
     * Set by the app together with the XML scene engine's scale mode.
     */
    public static ScaleMode scaleMode = ScaleMode.FIXED;

    /**
     * The design length of the shorter screen side, the same as the XML scenes'
     * (XMLSceneUtils.fixedScaleHeight). Font sizes are scaled by the real shorter side divided by this.
     */
    public static int fixedScaleHeight = 320;

    /**
     * Extra factor on every font size.
     */
    public static float textScaleHeight = 0.64f;

    private static CSSAssetsContext assetsContext;

    private final List<Rule> rules = new ArrayList<Rule>();

    /**
     * Sets where fonts are loaded from, for all engines.
     */
    public static void setAssetsContext(CSSAssetsContext context) {
        assetsContext = context;
    }

    /**
     * Returns where fonts are loaded from, or null when none was set.
     */
    public static CSSAssetsContext assetsContext() {
        return assetsContext;
    }

    /**
     * Reads a style sheet to its end as UTF-8 and adds its rules. The caller closes the stream.
     */
    public void parse(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        parse(out.toString("UTF-8"));
    }

    /**
     * Adds the rules of a style sheet, after those added before. Comments are dropped; rules
     * with a selector of another kind, and unknown properties, are skipped.
     */
    public void parse(String css) {
        if (css == null) {
            return;
        }
        css = COMMENT.matcher(css).replaceAll(" ");
        int start = 0;
        int open;
        while ((open = css.indexOf('{', start)) >= 0) {
            int close = css.indexOf('}', open);
            if (close < 0) {
                close = css.length();
            }
            Map<String, ICSSAttribute> declarations = parseDeclarations(css.substring(open + 1, close));
            for (String selector : css.substring(start, open).split(",")) {
                addRule(selector.trim(), declarations);
            }
            start = close + 1;
        }
    }

    /**
     * Styles the view and all its descendants with the matching rules. The view also inherits
     * from the rules that match its ancestors.
     */
    public void applyToHierarchy(View view) {
        if (view == null) {
            return;
        }
        applyToView(view, ancestorStyle(view.getParent()));
    }

    private void applyToView(View view, CSSStyle parentStyle) {
        CSSStyle style = computeStyle(view, parentStyle);
        style.applyTo(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToView(group.getChildAt(i), style);
            }
        }
    }

    /**
     * The style of an ancestor chain, computed outside-in without touching the ancestors.
     */
    private CSSStyle ancestorStyle(ViewParent parent) {
        if (!(parent instanceof View)) {
            return new CSSStyle();
        }
        View view = (View) parent;
        return computeStyle(view, ancestorStyle(view.getParent()));
    }

    private CSSStyle computeStyle(View view, CSSStyle parentStyle) {
        CSSStyle style = parentStyle.inheritedStyle();
        List<Rule> matching = new ArrayList<Rule>();
        for (Rule rule : rules) {
            if (rule.matches(view)) {
                matching.add(rule);
            }
        }
        // Stable sort: rules of equal specificity keep their order, so the later one wins.
        Collections.sort(matching, new Comparator<Rule>() {
            @Override
            public int compare(Rule lhs, Rule rhs) {
                return lhs.specificity - rhs.specificity;
            }
        });
        for (Rule rule : matching) {
            for (Map.Entry<String, ICSSAttribute> declaration : rule.declarations.entrySet()) {
                style.setAttribute(declaration.getKey(), declaration.getValue());
            }
        }
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            style.parentLeft = parentView.getLeft();
            style.parentTop = parentView.getTop();
            style.parentRight = parentView.getRight();
            style.parentBottom = parentView.getBottom();
        }
        return style;
    }

    private void addRule(String selector, Map<String, ICSSAttribute> declarations) {
        if (UNIVERSAL.equals(selector)) {
            rules.add(new Rule(UNIVERSAL_SPECIFICITY, null, declarations));
        } else if (selector.startsWith(ID_PREFIX) && NAME.matcher(selector.substring(1)).matches()) {
            rules.add(new Rule(ID_SPECIFICITY, selector.substring(1), declarations));
        } else if (NAME.matcher(selector).matches()) {
            rules.add(new Rule(ELEMENT_SPECIFICITY, selector, declarations));
        } else {
            Log.w(TAG, "Unsupported selector: " + selector);
        }
    }

    private static Map<String, ICSSAttribute> parseDeclarations(String block) {
        Map<String, ICSSAttribute> declarations = new LinkedHashMap<String, ICSSAttribute>();
        for (String declaration : block.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = declaration.substring(0, colon).trim().toLowerCase(Locale.US);
            ICSSAttribute blank = PROPERTIES.get(name);
            if (blank == null) {
                Log.w(TAG, "Unknown property: " + name);
                continue;
            }
            ICSSAttribute attribute = blank.clone();
            attribute.setupValue(declaration.substring(colon + 1).trim());
            declarations.put(name, attribute);
        }
        return declarations;
    }

    private static class Rule {
        final int specificity;
        /** The id or element name; null for "*". */
        final String name;
        final Map<String, ICSSAttribute> declarations;

        Rule(int specificity, String name, Map<String, ICSSAttribute> declarations) {
            this.specificity = specificity;
            this.name = name;
            this.declarations = declarations;
        }

        boolean matches(View view) {
            switch (specificity) {
                case ID_SPECIFICITY:
                    return name.equals(view.getTag(R.id.xml_scene_view_id_tag_key));
                case ELEMENT_SPECIFICITY:
                    return name.equalsIgnoreCase(view.getClass().getSimpleName());
                default:
                    return true;
            }
        }
    }
}
