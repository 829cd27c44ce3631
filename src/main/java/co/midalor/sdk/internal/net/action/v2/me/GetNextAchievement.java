/*
 * Declares a parameterless GET action whose answer is parsed into GetAchievementResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementResponseEntity;

/**
 * GET "me/application/achievements/next": the achievement the current user is closest to unlocking.
 */
public class GetNextAchievement extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "application/achievements/next";

    public GetNextAchievement() {
        // The answer is a single achievement, not the list type that GetAchievements uses.
        super(PATH, ActionMethod.GET, GetAchievementResponseEntity.class);
    }
}
