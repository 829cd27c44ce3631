/*
 * Declares a parameterless GET action whose answer is parsed into
 * GetFacebookContactsResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFacebookContactsResponseEntity;

/**
 * GET "me/contacts/facebook": the current user's Facebook friends known to the server.
 */
public class GetFacebookContacts extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "contacts/facebook";

    public GetFacebookContacts() {
        // The answer has its own entity type, separate from the plain contacts lists.
        super(PATH, ActionMethod.GET, GetFacebookContactsResponseEntity.class);
    }
}
