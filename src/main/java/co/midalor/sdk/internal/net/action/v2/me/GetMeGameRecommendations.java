package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * GET "me/recommendations/games": games recommended to the current user. Query (prepareAction): offset, limit, app_uuid.
 */
public class GetMeGameRecommendations extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "recommendations/games";

    public GetMeGameRecommendations() {
        super(PATH, ActionMethod.GET, BaseResponseEntity.class);
    }
}
