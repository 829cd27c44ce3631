package co.midalor.xmlscene.attr.impl;

/**
 * "EdgeInsets" attribute: the insets of a view's content, "{top,left,bottom,right}" in dip, set
 * as its padding.
 */
public class PEdgeInsetsAttribute extends PPaddingAttribute {
}
