package co.midalor.demoscenepack.widget;

import android.content.Context;
import android.widget.Switch;

import co.midalor.xmlscene.view.impl.AbsPConcreteViewBuilder;

/**
 * Builds an on/off {@link Switch} for the "switch" element of a scene. Its "text" is the label
 * shown next to the switch; taps reach the listener named by "onTap".
 */
public class SwitchWidgetBuilder extends AbsPConcreteViewBuilder<Switch> {

    private static final String TAG = "SwitchWidgetBuilder";

    @Override
    protected Switch createNewView(Context context) {
        return new Switch(context);
    }
}
