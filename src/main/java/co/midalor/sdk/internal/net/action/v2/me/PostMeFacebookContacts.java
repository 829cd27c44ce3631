package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST "me/contacts/facebook" with body {"facebook":{"token":..,...}}: lets the server add the
 * current user's Facebook friends as contacts. The body comes from
 * PostFacebookToken.PostFacebookTokenRequestEntityBuilder.
 */
public class PostMeFacebookContacts extends AbsNetworkAction<PostFacebookContactsRequestEntity> {
    private static final String PATH = "contacts/facebook";

    public PostMeFacebookContacts() {
        super(PATH, ActionMethod.POST, BaseResponseEntity.class);
    }
}
