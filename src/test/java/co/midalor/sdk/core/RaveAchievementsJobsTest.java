package co.midalor.sdk.core;

import static co.midalor.sdk.SdkTestKit.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.SdkTestKit;
import co.midalor.sdk.TestConnectPlugin;

import org.junit.After;
import org.junit.Before;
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

    private SdkTestKit kit;

    @Before
    public void start() throws Exception {
        kit = SdkTestKit.start();
        kit.server.addAchievement("first-win", "First win", "Win a race");
        kit.server.addAchievement("ten-laps", "Ten laps", "Drive ten laps");
    }

    @After
    public void stop() {
        kit.stop();
    }

    @Test
    public void listUnlockAndRefresh() throws Exception {
        assertTrue(RaveAchievements.getAchievements().isEmpty());
        ok(RaveAchievements::updateAchievements);
        assertEquals(List.of("first-win", "ten-laps"), RaveAchievements.getAchievements().stream().map(RaveAchievement::getKey).toList());
        assertFalse(RaveAchievements.getAchievementByKey("first-win").isUnlocked());
        assertNull(RaveAchievements.getAchievementByKey("nope"));

        List<String> mirrored = new ArrayList<>();
        RaveAuthentication.registerConnectPlugin(new TestConnectPlugin("TestNet") {
            @Override
            public void mirrorUnlockAchievement(String key, co.midalor.sdk.RaveCompletionListener listener) {
                mirrored.add(key);
            }
        });
        RaveSettings.set(RaveSettings.DataMirror.Achievements, "TestNet,Missing");
        ok(l -> RaveAchievements.unlockAchievement("first-win", l));
        assertEquals(List.of("first-win"), mirrored);

        ok(RaveAchievements::updateAchievements);
        assertTrue(RaveAchievements.getAchievementByKey("first-win").isUnlocked());
        assertFalse(RaveAchievements.getAchievementByKey("ten-laps").isUnlocked());
        assertEquals("Win a race", RaveAchievements.getAchievementByKey("first-win").getDescription());
    }
}
