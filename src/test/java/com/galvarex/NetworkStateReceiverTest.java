/*
 * Exercises NetworkStateReceiver through the network callbacks it registers with
 * ConnectivityManager. The tests fire onAvailable and onLost by hand and check the connected state
 * and the listener calls. A third test checks that a lock-guarded network set and a queue each
 * keep one semaphore permit after an interrupted wait.
 */
package com.galvarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {
    private ConnectivityManager connectivityManager;

    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void available(Network network) {
        // Invokes every registered callback directly, because the shadow keeps the list but does
        // not fire it.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivityManager).getNetworkCallbacks())
            callback.onAvailable(network);
    }

    private void lost(Network network) {
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivityManager).getNetworkCallbacks())
            callback.onLost(network);
    }

    @Test
    public void listenerHearsConnectivityChanges() {
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        List<Boolean> heard = new ArrayList<>();
        receiver.SetListener(heard::add);
        Network wifi = ShadowNetwork.newInstance(1);
        Network cell = ShadowNetwork.newInstance(2);

        available(wifi);
        assertTrue(receiver.IsConnected());
        available(cell);
        lost(wifi);
        // The receiver tracks each network separately, so losing wifi while cell is up keeps it
        // connected.
        assertTrue("one network is still up", receiver.IsConnected());
        lost(cell);
        assertFalse(receiver.IsConnected());
        // The listener hears every change with the state after it: two networks becoming
        // available, wifi lost while cell remains, then cell lost.
        assertEquals(Arrays.asList(true, true, true, false), heard);
    }

    @Test
    public void shutdownStopsListening() {
        // A receiver shut down without a listener must not fail, and afterwards both shutdowns
        // must have unregistered their callbacks.
        NetworkStateReceiver unused = new NetworkStateReceiver();
        unused.Shutdown();
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        List<Boolean> heard = new ArrayList<>();
        receiver.SetListener(heard::add);
        receiver.Shutdown();
        assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().isEmpty());
        available(ShadowNetwork.newInstance(1));
        assertFalse(receiver.IsConnected());
        assertTrue(heard.isEmpty());
    }

    private static int permits(Object guarded, String field) throws Exception {
        Field lock = guarded.getClass().getDeclaredField(field);
        lock.setAccessible(true);
        // Reads the private Semaphore by reflection, under the field name as it stands in the
        // class.
        return ((Semaphore) lock.get(guarded)).availablePermits();
    }

    @Test
    public void anInterruptedWaitLeavesTheLockWithItsOnePermit() throws Exception {
        ComparableConcurrentNetworkSet networks = new ComparableConcurrentNetworkSet();
        LockedQueue<String> queue = new LockedQueue<>();
        // A set interrupt flag makes the next blocking semaphore acquire throw
        // InterruptedException, so Add fails and returns false.
        Thread.currentThread().interrupt();
        assertFalse(networks.Add(ShadowNetwork.newInstance(1)));
        Thread.currentThread().interrupt();
        queue.Get();
        // Clears the flag so it does not leak into later code on this thread.
        Thread.interrupted();
        assertEquals(1, permits(networks, "m_lock"));
        // Neither failed acquire gained or lost a permit.
        assertEquals(1, permits(queue, "m_semaphore"));
    }
}
