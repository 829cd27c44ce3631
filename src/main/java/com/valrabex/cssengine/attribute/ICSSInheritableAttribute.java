package com.valrabex.cssengine.attribute;

/**
 * Marks a CSS property that a view passes on to its children, as color and the font properties do.
 */
public interface ICSSInheritableAttribute {
}
