package co.midalor.sdk.internal.net.action.v2.users;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.users.pojo.CheckUserResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * GET "users?email=..": the users registered with an email (none when the account does not
 * exist).
 */
public class CheckUser extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "users";

    public CheckUser() {
        super(PATH, ActionMethod.GET, CheckUserResponseEntity.class);
    }

    public void setEmail(String email) {
        Map<String, String> query = new HashMap<String, String>(1);
        query.put("email", email);
        prepareAction(query);
    }
}
