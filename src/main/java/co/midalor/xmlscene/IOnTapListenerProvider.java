package co.midalor.xmlscene;

import android.view.View;

/**
 * Gives the click listener registered for a tap action name used by the "onTap" attribute.
 */
public interface IOnTapListenerProvider {

    /**
     * Returns the listener for the action name, or null if none is registered.
     */
    View.OnClickListener getListenerByName(String name);
}
