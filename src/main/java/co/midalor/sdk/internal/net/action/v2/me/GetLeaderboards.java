/*
 * Declares a parameterless GET action whose answer is parsed into GetLeaderboardsResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;

/**
 * GET "me/application/leaderboards": the leaderboards of the current application.
 */
public class GetLeaderboards extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "application/leaderboards";

    public GetLeaderboards() {
        // The list of leaderboards uses an entity type separate from GetLeaderboard's single-board
        // answer.
        super(PATH, ActionMethod.GET, GetLeaderboardsResponseEntity.class);
    }
}
