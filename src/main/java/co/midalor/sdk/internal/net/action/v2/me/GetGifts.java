/*
 * Declares a parameterless GET action whose answer is parsed into GetGiftsResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsResponseEntity;

/**
 * GET "me/gifts": gifts the current user has received.
 */
public class GetGifts extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "gifts";

    public GetGifts() {
        // The path is relative, without the "me/" that the class comment shows.
        super(PATH, ActionMethod.GET, GetGiftsResponseEntity.class);
    }
}
