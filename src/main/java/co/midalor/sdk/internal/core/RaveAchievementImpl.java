/*
 * Presents a cached Achievement through the public RaveAchievement interface, holding it for the
 * object's whole life.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveAchievement;
import co.midalor.sdk.internal.dao.Achievement;

/**
 * RaveAchievement over a cached Achievement.
 */
public class RaveAchievementImpl implements RaveAchievement {

    /**
     * Set once in the constructor and never replaced.
     */
    private final Achievement daoAchievement;

    public RaveAchievementImpl(Achievement achievement) {
        this.daoAchievement = achievement;
    }
}
