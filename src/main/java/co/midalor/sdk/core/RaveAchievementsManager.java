package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * Achievements of the application for the current user. The get methods read the local cache;
 * updateAchievements refreshes it from the server.
 */
public interface RaveAchievementsManager {

    /**
     * @return the cached achievement with this key, or null
     */
    RaveAchievement getAchievementByKey(String key);

    /**
     * @return every cached achievement, never null
     */
    List<RaveAchievement> getAchievements();

    /**
     * Unlocks the achievement for the current user on the server.
     */
    void unlockAchievement(String key, RaveCompletionListener listener);

    /**
     * Refreshes the cached achievements from the server.
     */
    void updateAchievements(RaveCompletionListener listener);
}
