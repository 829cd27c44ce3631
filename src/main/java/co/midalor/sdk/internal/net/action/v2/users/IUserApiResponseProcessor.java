package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserResponseEntity;

/**
 * Receives the answers of the users actions, one method per action class name.
 */
public interface IUserApiResponseProcessor {

    void CheckUser(CheckUserResponseEntity checkUserResponseEntity);

    /** Any failed users action. */
    void Error(ErrorEntity errorEntity);
}
