package co.midalor.sdk.ui;

/**
 * A lock shared by controls that must not act at the same time: a control acts only while the
 * group is enabled, and disables it until its action has settled.
 */
public class RaveClickGroup {

    /**
     * Whether a control of the group may act now. A new group is enabled.
     */
    public boolean isEnabled = true;

    /**
     * Lets the controls of the group act again.
     */
    public void enable() {
        isEnabled = true;
    }

    /**
     * Stops the controls of the group from acting.
     */
    public void disable() {
        isEnabled = false;
    }
}
