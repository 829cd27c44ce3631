/*
 * Declares a parameterless GET action whose answer is parsed into GetGiftRequestsResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftRequestsResponseEntity;

/**
 * GET "me/gifts/requests": gift requests the current user has received.
 */
public class GetGiftRequests extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "gifts/requests";

    public GetGiftRequests() {
        // Requests have an entity type separate from the one used for received gifts.
        super(PATH, ActionMethod.GET, GetGiftRequestsResponseEntity.class);
    }
}
