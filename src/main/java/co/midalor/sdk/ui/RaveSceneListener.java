package co.midalor.sdk.ui;

import co.midalor.sdk.RaveException;

/**
 * Told once when a scene completes.
 */
public interface RaveSceneListener {

    /**
     * @param wasInterrupted true when the scene closed before the user finished it (e.g. canceled)
     * @param exception the error the scene ended with, or null
     */
    void onSceneComplete(boolean wasInterrupted, RaveException exception);
}
