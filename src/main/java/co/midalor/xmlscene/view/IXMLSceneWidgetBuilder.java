package co.midalor.xmlscene.view;

import android.view.View;

/**
 * A builder that holds its own named tap listeners. The "onTap" attribute of the widget and of the
 * elements inside it looks them up first.
 */
public interface IXMLSceneWidgetBuilder<V extends View> extends IXMLSceneConcreteViewBuilder<V> {

    /**
     * Registers a listener under an action name and returns the one it replaces, or null.
     */
    View.OnClickListener addOnTapListener(String name, View.OnClickListener listener);

    /**
     * Returns the listener registered under the action name, or null.
     */
    View.OnClickListener getOnTapListenerByName(String name);

    /**
     * Removes and returns the listener registered under the action name, or null.
     */
    View.OnClickListener removeOnTapListener(String name);
}
