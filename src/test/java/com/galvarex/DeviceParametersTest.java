/*
 * Checks the values Parameters reads for Unity from the current activity: the app name and
 * package, the device's ANDROID_ID and a SHA-1 derived from it, and the defaults returned when
 * there is no activity. It also checks that a physical keyboard is detected from the
 * configuration.
 */
package com.galvarex;

import static org.junit.Assert.*;

import android.os.Build;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class DeviceParametersTest {
    @Test
    public void unityReadsTheDeviceAndAppValues() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Settings.Secure.putString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The expected value is the SHA-1 of the id's ISO-8859-1 bytes as lowercase hex,
        // zero-padded to 40 digits so that a digest starting with a zero byte still matches.
        String sha1 = String.format("%040x", new BigInteger(1,
                MessageDigest.getInstance("SHA-1").digest("a1b2c3d4e5f60718".getBytes("ISO-8859-1"))));

        assertEquals("MidaLor", Parameters.getAppName());
        assertEquals("co.midalor.sdk", Parameters.getAppShortName());
        assertEquals("a1b2c3d4e5f60718", Parameters.getAndroidId());
        assertEquals(sha1, Parameters.getDeviceOdin1());
    }

    @Test
    public void withoutAnActivityTheDefaultsAreReturned() {
        // Clearing the static activity sends each getter down its fallback branch; the derived id
        // falls back to Build.FINGERPRINT.
        UnityPlayer.currentActivity = null;
        assertEquals("unknown", Parameters.getAppName());
        assertEquals("0.0.0", Parameters.getBundleVersion());
        assertEquals(1, Parameters.getBundleVersionInteger());
        assertEquals("", Parameters.getCarrier());
        assertEquals(Build.FINGERPRINT, Parameters.getDeviceOdin1());
    }

    @Test
    public void physicalKeyboardIsSeenFromTheConfiguration() {
        RuntimeEnvironment.setQualifiers("+nokeys");
        // A new activity is built after each qualifier change, so the current activity carries the
        // new keyboard configuration.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertFalse(new FacebookUtils().IsPhysicalKeyboardAttached());
        RuntimeEnvironment.setQualifiers("+qwerty");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertTrue(new FacebookUtils().IsPhysicalKeyboardAttached());
    }
}
