package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;

/**
 * Life-cycle calls MidaLor makes on every manager through its proxy.
 */
public interface RaveCoreManager {

    /**
     * Gives the manager the application context at initialization.
     */
    void setContext(Context context);

    /**
     * Called once the SDK is set up; the listener is told when the manager is ready.
     */
    void onRaveInit(RaveCompletionListener listener);
}
