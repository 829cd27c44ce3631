package co.midalor.xmlscene.attr.impl;

import co.midalor.xmlscene.attr.AttributePriority;
import co.midalor.xmlscene.attr.IXMLScenePrioritizedAttribute;

/**
 * "Image_selected" attribute: the image shown while the view is selected. It is applied before
 * "image", because the image of the first matching state is shown and "image" matches all states.
 */
public class PImageSelectedAttribute extends PImageAttribute implements IXMLScenePrioritizedAttribute {

    private static final int[] SELECTED_STATE = new int[]{android.R.attr.state_selected};

    @Override
    protected int[] getState() {
        return SELECTED_STATE;
    }

    @Override
    public AttributePriority getPriority() {
        return AttributePriority.High;
    }
}
