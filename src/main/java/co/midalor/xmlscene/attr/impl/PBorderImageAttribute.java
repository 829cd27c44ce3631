package co.midalor.xmlscene.attr.impl;

/**
 * "BorderImage" attribute: the image a border view is drawn with, set as its background.
 */
public class PBorderImageAttribute extends PBackgroundImageAttribute {
}
