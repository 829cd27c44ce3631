package co.midalor.xmlscene.view.impl;

/**
 * The title of a navigation item ("navigationitemtitle"): a label.
 */
public class PNavigationItemTitle extends PLabelViewBuilder {
}
