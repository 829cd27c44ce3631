package co.midalor.xmlscene.attr.impl;

/**
 * "TitleEdgeInsets" attribute: the insets of a button's title, "{top,left,bottom,right}" in dip,
 * set as its padding.
 */
public class PTitleEdgeInsetsAttribute extends PPaddingAttribute {
}
