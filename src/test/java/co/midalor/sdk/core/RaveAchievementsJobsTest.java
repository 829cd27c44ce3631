/*
 * Checks the achievements facade against the kit's server. The cache starts empty, and a refresh
 * fills it with the two achievements seeded before each test. An unlock is passed to each
 * registered connect plugin that the mirror setting names. A second refresh then shows the unlock
 * in the cached rows, which cached reads straight from the achievement DAO.
 */
package co.midalor.sdk.core;

import static co.midalor.sdk.SdkTestKit.*;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.dao.AchievementDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.SdkTestKit;
import co.midalor.sdk.TestConnectPlugin;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * RaveAchievements jobs: list, unlock (mirrored to the plugins the settings name) and refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class RaveAchievementsJobsTest {

    @Rule
    public final SdkTestKit kit = SdkTestKit.guest();

    @Before
    public void start() throws Exception {
        // Seeded before each test, so the refresh finds exactly this pair and the asserted count
        // of 2 rests on it.
        kit.server.addAchievement("first-win", "First win", "Win a race");
        kit.server.addAchievement("ten-laps", "Ten laps", "Drive ten laps");
    }

    @Test
    public void listUnlockAndRefresh() throws Exception {
        // Nothing is cached until updateAchievements runs, so this first read is empty although
        // the server already holds two achievements.
        assertTrue(RaveAchievements.getAchievements().isEmpty());
        ok(RaveAchievements::updateAchievements);
        assertEquals(2, RaveAchievements.getAchievements().size());
        assertNotNull(RaveAchievements.getAchievementByKey("first-win"));
        assertFalse(cached("first-win").getUnlocked());
        // An unknown key gives null rather than an exception.
        assertNull(RaveAchievements.getAchievementByKey("nope"));

        List<String> mirrored = new ArrayList<>();
        RaveAuthentication.registerConnectPlugin(new TestConnectPlugin("TestNet") {
            @Override
            public void mirrorUnlockAchievement(String key, co.midalor.sdk.RaveCompletionListener listener) {
                mirrored.add(key);
            }
        });
        // The setting names TestNet, which is registered above, and Missing, which is not. The
        // unlock still completes, and TestNet receives the key exactly once.
        RaveSettings.set(RaveSettings.DataMirror.Achievements, "TestNet,Missing");
        ok(l -> RaveAchievements.unlockAchievement("first-win", l));
        assertEquals(List.of("first-win"), mirrored);

        // Refreshed again so the cached rows carry the server's unlocked flag; ten-laps, never
        // unlocked, stays false.
        ok(RaveAchievements::updateAchievements);
        assertTrue(cached("first-win").getUnlocked());
        assertFalse(cached("ten-laps").getUnlocked());
        assertEquals("Win a race", cached("first-win").getDescription());
    }

    /** RaveAchievement has no members the SDK reads, so the cached rows are read. */
    private static Achievement cached(String key) {
        return MidaLor.getManager().getMediator().getDaoSession().getAchievementDao().queryBuilder()
                .where(AchievementDao.Properties.Key.eq(key)).unique();
    }
}
