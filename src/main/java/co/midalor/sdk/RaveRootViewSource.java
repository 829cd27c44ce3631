package co.midalor.sdk;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Gives the container that SDK scenes are shown in over an Activity, for apps whose content view
 * is not the place for them. Set with {@link MidaLor#setRootViewSource}; without one, scenes go
 * into the Activity's content view (android.R.id.content).
 */
public interface RaveRootViewSource {

    /**
     * Returns the container for scenes shown over the activity, or null to use its content view.
     */
    ViewGroup getRootView(Activity activity);
}
