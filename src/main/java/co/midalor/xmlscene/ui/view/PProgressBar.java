package co.midalor.xmlscene.ui.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Indeterminate progress bar of a scene ("spinner-view"). Frame images set by the "image"
 * attribute share its animation duration.
 */
public class PProgressBar extends ProgressBar {

    private float animationDuration = 2000f;

    public PProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    /**
     * The time, in milliseconds, one round of the frame animation takes. 2000 by default.
     */
    public float getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(float animationDuration) {
        this.animationDuration = animationDuration;
    }
}
