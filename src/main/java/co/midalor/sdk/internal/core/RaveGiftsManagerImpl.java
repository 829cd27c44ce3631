/*
 * Implements RaveGiftsManager on top of RaveCoreSupport, which receives the application context at
 * construction.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.core.RaveGiftsManager;

/**
 * The default RaveGiftsManager.
 */
public class RaveGiftsManagerImpl extends RaveCoreSupport implements RaveGiftsManager {

    /**
     * Log tag that names the manager by its public interface.
     */
    private static final String TAG = "RaveGiftsManager";

    public RaveGiftsManagerImpl(Context context) {
        super(context);
    }
}
