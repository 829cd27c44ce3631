package co.midalor.sdk.internal.net.action.v2.users;

import android.os.Handler;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

/**
 * Starts the actions of the users API (paths from the server root).
 */
public class UserApiController extends AbsApiController<IUserApiResponseProcessor> {

    private static final String PATH_SEGMENT = "";

    public UserApiController(Handler callbackHandler, IActionController actionController) {
        super(callbackHandler, actionController, PATH_SEGMENT);
    }

    /**
     * No users action is scheduled, so this is always -1.
     */
    @Override
    public int getScheduledActionId(IAction<?> action) {
        return -1;
    }

    /**
     * Looks up the users registered with this email; the answer goes to CheckUser.
     */
    public int checkUser(String email) {
        CheckUser action = new CheckUser();
        action.setEmail(email);
        return initAction(action);
    }
}
