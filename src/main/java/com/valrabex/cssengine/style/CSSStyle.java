package com.valrabex.cssengine.style;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.attribute.ICSSInheritableAttribute;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties that apply to one view, by property name, with the bounds of the view's parent
 * that relative lengths resolve against.
 */
public class CSSStyle {

    public int parentLeft;
    public int parentTop;
    public int parentRight;
    public int parentBottom;

    private final Map<String, ICSSAttribute> attributes = new LinkedHashMap<String, ICSSAttribute>();

    /**
     * Sets a property, replacing any earlier value of the same name.
     */
    public void setAttribute(String name, ICSSAttribute attribute) {
        attributes.put(name, attribute);
    }

    /**
     * Returns a new style holding only the properties children inherit, such as color and font.
     */
    public CSSStyle inheritedStyle() {
        CSSStyle style = new CSSStyle();
        for (Map.Entry<String, ICSSAttribute> entry : attributes.entrySet()) {
            if (entry.getValue() instanceof ICSSInheritableAttribute) {
                style.attributes.put(entry.getKey(), entry.getValue());
            }
        }
        return style;
    }

    /**
     * Applies every property to the view, in the order the properties were first set.
     */
    public void applyTo(View view) {
        for (ICSSAttribute attribute : attributes.values()) {
            attribute.applyTo(this, view);
        }
    }
}
