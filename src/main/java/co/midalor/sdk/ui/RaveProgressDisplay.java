package co.midalor.sdk.ui;

/**
 * Shows the progress of a running SDK operation; set with
 * {@link co.midalor.sdk.MidaLor#setProgressDisplay}.
 */
public interface RaveProgressDisplay {

    /**
     * Told when the user cancels the operation shown.
     */
    interface CancelHandler {
        void onCancel();
    }

    /**
     * Shows the progress with a message.
     *
     * @param cancelHandler told when the user cancels; null when the operation cannot be canceled
     */
    void show(CharSequence message, CancelHandler cancelHandler);

    /**
     * Replaces the message of the progress shown.
     */
    void setMessage(CharSequence message);

    /**
     * Hides the progress.
     */
    void dismiss();
}
