/*
 * Implements RavePromotionsManager on top of RaveCoreSupport, which receives the application
 * context at construction.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.core.RavePromotionsManager;

/**
 * The default RavePromotionsManager.
 */
public class RavePromotionsManagerImpl extends RaveCoreSupport implements RavePromotionsManager {

    /**
     * Log tag that names the manager by its public interface name.
     */
    private static final String TAG = "RavePromotionsManager";

    public RavePromotionsManagerImpl(Context context) {
        super(context);
    }
}
