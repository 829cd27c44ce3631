package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;

/**
 * GET "me/application/achievements": the achievements of the current application, with the current user's unlock state.
 */
public class GetAchievements extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "application/achievements";

    public GetAchievements() {
        super(PATH, ActionMethod.GET, GetAchievementsResponseEntity.class);
    }
}
