package co.midalor.xmlscene.view.impl;

/**
 * A navigation bar button ("barbuttonitem"): a button.
 */
public class PBarButtonItemBuilder extends PButtonBuilder {
}
