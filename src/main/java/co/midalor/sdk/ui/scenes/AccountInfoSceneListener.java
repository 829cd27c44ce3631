package co.midalor.sdk.ui.scenes;

import co.midalor.sdk.RaveException;

/**
 * Told once when an account info scene completes.
 */
public interface AccountInfoSceneListener {

    /**
     * @param userTriggeredBack true when the user closed the scene with one of its controls
     * @param wasUserInteractionCompleted true when the user completed an action the scene asked for
     * @param exception the error the scene ended with, or null
     */
    void onSceneComplete(boolean userTriggeredBack, boolean wasUserInteractionCompleted, RaveException exception);
}
