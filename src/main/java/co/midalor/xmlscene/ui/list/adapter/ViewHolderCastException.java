package co.midalor.xmlscene.ui.list.adapter;

/**
 * Thrown when the view holder stored on a view is not of the type asked for.
 */
public class ViewHolderCastException extends Exception {
}
