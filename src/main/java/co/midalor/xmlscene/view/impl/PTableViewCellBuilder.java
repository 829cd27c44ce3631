package co.midalor.xmlscene.view.impl;

/**
 * A row template of a table view ("tableviewcell"): a container for the row's elements.
 */
public class PTableViewCellBuilder extends PRelativeLayoutBuilder {
}
