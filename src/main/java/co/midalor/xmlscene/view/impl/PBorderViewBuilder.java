package co.midalor.xmlscene.view.impl;

/**
 * A container drawn with a border image ("border-view", see the "borderImage" attribute).
 */
public class PBorderViewBuilder extends PRelativeLayoutBuilder {
}
