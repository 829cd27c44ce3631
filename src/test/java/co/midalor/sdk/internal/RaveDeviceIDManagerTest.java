/*
 * Checks that RaveDeviceIDManager reports the device's advertising id as its device id. init
 * starts the lookup, and the loop waits up to about five seconds (500 rounds of 10 ms, idling the
 * main looper each round) for an id to appear. A separate thread then reads the advertising id for
 * comparison, and join makes the checks wait for that read.
 */
package co.midalor.sdk.internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RaveDeviceIDManagerTest {
    @Test
    public void deviceIdIsTheAdvertisingId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RaveDeviceIDManager manager = new RaveDeviceIDManager(context);
        manager.init();
        for (int i = 0; i < 500 && manager.getDeviceId() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Play services answers the device's advertising id off the main thread only.
        final String[] adId = new String[1];
        Thread reader = new Thread(() -> adId[0] =
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
        reader.start();
        reader.join();
        assertNotNull(adId[0]);
        assertEquals(adId[0], manager.getDeviceId());
    }
}
