package co.midalor.xmlscene.view.impl;

/**
 * A navigation bar item ("navigationitem"): a container for its title and bar buttons.
 */
public class PNavigationItemViewBuilder extends PRelativeLayoutBuilder {
}
