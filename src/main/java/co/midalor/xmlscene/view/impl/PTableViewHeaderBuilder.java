package co.midalor.xmlscene.view.impl;

/**
 * A group header template of a table view ("tableviewheader"): a container like a row.
 */
public class PTableViewHeaderBuilder extends PTableViewCellBuilder {
}
