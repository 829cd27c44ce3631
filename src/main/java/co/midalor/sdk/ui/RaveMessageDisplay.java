package co.midalor.sdk.ui;

import android.app.Activity;

import co.midalor.sdk.RaveException;

/**
 * Shows the SDK's messages, errors and questions to the user; set with
 * {@link co.midalor.sdk.MidaLor#setMessageDisplay}. Texts given are localization keys or plain
 * text.
 */
public interface RaveMessageDisplay {

    /**
     * Told the answer to a yes/no question.
     */
    interface ConfirmHandler {
        /**
         * @param confirmed true for yes (OK), false for no (Cancel)
         */
        void onConfirm(boolean confirmed);
    }

    /**
     * Told which of the offered answers the user chose.
     */
    interface ResponseHandler {
        /**
         * @param index the index of the chosen answer in the array offered
         */
        void onResponse(int index);
    }

    /**
     * Called when the Activity messages are shown over starts.
     */
    void onStart(Activity activity);

    /**
     * Called when that Activity stops.
     */
    void onStop();

    /**
     * Asks a yes/no question.
     */
    void showConfirmationMessage(CharSequence title, CharSequence message, ConfirmHandler handler);

    /**
     * Asks the user to choose one of the items.
     */
    void showConfirmationMessage(CharSequence title, CharSequence message, CharSequence[] items, ResponseHandler handler);

    /**
     * Shows the error.
     */
    void showError(RaveException error);

    /**
     * Shows the message.
     */
    void showMessage(CharSequence message);

    /**
     * Asks a question with a positive (items[0], index 0) and a negative (items[1], index 1)
     * answer.
     */
    void showPositiveNegativeMessage(CharSequence title, CharSequence message, CharSequence[] items, ResponseHandler handler);
}
