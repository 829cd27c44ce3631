package com.galvarex;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals("MidaLor", Parameters.getAppName());
    }
}
