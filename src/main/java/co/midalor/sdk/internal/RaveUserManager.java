/*
 * Sends user lookups through the UserApiController held by the mediator, and turns the
 * controller's callbacks into base-class results. A successful check publishes the returned user
 * list under a fixed operation id; an error publishes its code and message.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.users.IUserApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.users.UserApiController;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserResponseEntity;
import co.midalor.util.logger.RaveLog;

public class RaveUserManager extends RaveBaseManager<IUserApiResponseProcessor, UserApiController> {


    private static final String TAG = RaveUserManager.class.getSimpleName();

    /**
     * Every result is published under this single id, so a result is not tied to any particular
     * checkUser call.
     */
    private static final int DEF_OP_ID = -1;

    public class MyResponseProcessor implements IUserApiResponseProcessor {

        @Override
        public void CheckUser(CheckUserResponseEntity checkUserResponseEntity) {
            RaveLog.i(TAG, "CheckUser:" + checkUserResponseEntity);
            // Publishes only the users list found inside the response data.
            publishOperationResult(DEF_OP_ID, checkUserResponseEntity.getData().getUsers());
        }

        @Override
        public void Error(ErrorEntity errorEntity) {
            RaveLog.i(TAG, "error:" + errorEntity);
            // Uses the code and message from the nested error object of the entity.
            publishError(errorEntity.getError().getCode(), errorEntity.getError().getMessage());
        }

    }

    public RaveUserManager(RaveSessionMediator mediator) {
        super(mediator);
    }

    public void checkUser(String userId) {
        // If the mediator has no managers controller, getApiController returns null and this call
        // throws NullPointerException.
        mMediator.getApiController(UserApiController.class).checkUser(userId);
    }


    @Override
    public Class<UserApiController> getApiController() {
        return UserApiController.class;
    }


    @Override
    public IUserApiResponseProcessor getResponseProcessor() {
        // A fresh processor is created on each call.
        return new MyResponseProcessor();
    }


}
