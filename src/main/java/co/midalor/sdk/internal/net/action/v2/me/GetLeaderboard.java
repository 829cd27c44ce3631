/*
 * GET action whose path is built on each call from the leaderboard key set on it.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardResponseEntity;


/**
 * GET "me/application/leaderboards/{key}": one leaderboard with the current user's positions.
 */
public class GetLeaderboard extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "application/leaderboards/";
    /**
     * Must be set before getPath is read; if it is left null, the path ends in "null".
     */
    private String key;

    public GetLeaderboard() {
        super(PATH, ActionMethod.GET, GetLeaderboardResponseEntity.class);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getPath() {
        // Example: key "high" gives "application/leaderboards/high".
        return PATH + key;
    }
}
