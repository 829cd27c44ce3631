/*
 * DELETE action whose path is built on each call from the achievement uuid set on it; the getter
 * lets a handler that receives this action tell which achievement was reset.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;


/**
 * DELETE "me/application/achievements/{uuid}": resets one achievement of the current user.
 */
public class DeleteAchievement extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "application/achievements/";
    /**
     * Must be set before getPath is read; if it is left null, the path becomes
     * "application/achievements/null".
     */
    private String achievementUuid;

    public DeleteAchievement() {
        super(PATH, ActionMethod.DELETE, BaseResponseEntity.class);
    }

    public String getAchievementUuid() {
        return achievementUuid;
    }

    public void setAchievementUuid(String achievementUuid) {
        this.achievementUuid = achievementUuid;
    }

    @Override
    public String getPath() {
        // Example: uuid "a7" gives "application/achievements/a7".
        return PATH + achievementUuid;
    }
}
