package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveAchievement;
import co.midalor.sdk.internal.dao.Achievement;

/**
 * RaveAchievement over a cached Achievement.
 */
public class RaveAchievementImpl implements RaveAchievement {

    private final Achievement daoAchievement;

    public RaveAchievementImpl(Achievement achievement) {
        this.daoAchievement = achievement;
    }

    @Override
    public String getKey() {
        return daoAchievement.getKey();
    }

    @Override
    public String getName() {
        return daoAchievement.getName();
    }

    @Override
    public String getDescription() {
        return daoAchievement.getDescription();
    }

    @Override
    public String getImageUrl() {
        return daoAchievement.getImageUrl();
    }

    @Override
    public boolean isUnlocked() {
        return Boolean.TRUE.equals(daoAchievement.getUnlocked());
    }
}
