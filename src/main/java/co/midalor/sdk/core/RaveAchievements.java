package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

import java.util.List;

/**
 * Static shortcuts that forward each call to MidaLor.achievementsManager. That field must be
 * assigned first, or every method throws NullPointerException.
 */
public class RaveAchievements {

    protected static final String TAG = "RaveAchievements";

    public static RaveAchievement getAchievementByKey(String key) {
        return MidaLor.achievementsManager.getAchievementByKey(key);
    }

    public static List<RaveAchievement> getAchievements() {
        return MidaLor.achievementsManager.getAchievements();
    }

    public static void unlockAchievement(String key, final RaveCompletionListener listener) {
        MidaLor.achievementsManager.unlockAchievement(key, listener);
    }

    public static void updateAchievements(final RaveCompletionListener listener) {
        MidaLor.achievementsManager.updateAchievements(listener);
    }

}
