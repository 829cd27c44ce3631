package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

/**
 * Internal part of the app data keys manager, reached by casting MidaLor.appDataKeysManager.
 */
public interface RaveCoreAppDataKeys {

    /**
     * Fetches the current user's app data key status from the server; the listener may be null.
     */
    void updateStatus(RaveCompletionListener listener);
}
