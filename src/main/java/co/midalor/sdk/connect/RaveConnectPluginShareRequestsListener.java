package co.midalor.sdk.connect;

import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Receives the result of RaveConnectPlugin.share.
 */
public interface RaveConnectPluginShareRequestsListener {

    /**
     * @param shareIds the ids of the share requests made, or null on error
     * @param externalIds the plugin's user ids the requests went to, or null on error
     * @param exception the error, or null
     */
    void onComplete(List<String> shareIds, List<String> externalIds, RaveException exception);
}
