package co.midalor.sdk.ui;

import android.content.Context;

/**
 * Shows the SDK's toasts; set with {@link co.midalor.sdk.core.RaveToast#setImplementation}.
 */
public interface RaveToastDisplay {

    /**
     * Shows the text.
     */
    void showToast(Context context, String text);

    /**
     * Welcomes back the user with the name.
     */
    void showWelcomeUserToast(Context context, String userName);
}
