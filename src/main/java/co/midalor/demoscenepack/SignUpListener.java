package co.midalor.demoscenepack;

import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveException;

/**
 * Hears how the sign-up and login scenes of the demo scene pack ended.
 */
public interface SignUpListener {

    /**
     * Called once when the scene flow ends.
     *
     * @param result successful, canceled or error
     * @param data the sign-up data, may be null
     * @param exception the error when the result is {@link RaveCallbackResult#RESULT_ERROR}, else null
     */
    void onSceneComplete(RaveCallbackResult result, SignUpData data, RaveException exception);
}
