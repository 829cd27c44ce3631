package co.midalor.sdk.ui;

import android.content.Intent;

/**
 * Receives the results of the operations proxied through
 * {@link co.midalor.sdk.RaveUniversalActivity}; registered with
 * {@link co.midalor.sdk.RaveSceneContext#addProxyResultListener}.
 */
public interface ProxyResultListener {

    /**
     * Called with the result of a proxied operation, whatever its request code.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
