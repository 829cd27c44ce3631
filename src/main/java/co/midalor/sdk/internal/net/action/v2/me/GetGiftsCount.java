/*
 * Declares a parameterless GET action whose answer is parsed into GetGiftsCountResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsCountResponseEntity;

/**
 * GET "me/gifts/count": how many gifts wait for the current user.
 */
public class GetGiftsCount extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "gifts/count";

    public GetGiftsCount() {
        // The count comes in its own entity type rather than as a gifts list.
        super(PATH, ActionMethod.GET, GetGiftsCountResponseEntity.class);
    }
}
