package co.midalor.sdk.internal.net.action.v2;

import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

/**
 * Controller of the common API. It is registered with the others but starts no action.
 */
public class CommonApiController extends AbsApiController<Object> {

    private static final String PATH_SEGMENT = "";

    public CommonApiController(Handler callbackHandler, IActionController actionController) {
        super(callbackHandler, actionController, PATH_SEGMENT);
    }

    /**
     * No action is scheduled, so this is always -1.
     */
    @Override
    public int getScheduledActionId(IAction<?> action) {
        return -1;
    }
}
