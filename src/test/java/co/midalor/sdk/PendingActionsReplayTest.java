/*
 * Checks that a group change made offline is stored and then sent once the network returns. Both
 * group calls report through one operation callback, which writes the published data, or "code
 * message" on error, into result[0]; the test clears it between steps. The network state is faked
 * through the shadow ConnectivityManager. Robolectric only records the service that the
 * connectivity broadcast starts, so the test builds and starts that service from the recorded
 * intent.
 */
package co.midalor.sdk;

import static co.midalor.sdk.SdkTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveGroupsApiManager;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pending.PendingActionsSendingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A group action sent without a network is kept as a PendingAction and, once connectivity
 * returns, PendingActionSendingBroadcastReceiver starts PendingActionsSendingService, whose task
 * sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingActionsReplayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow decides which network the SDK sees as active.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * guest(): the SDK is started and a guest is logged in before the test.
     */
    @Rule
    public final SdkTestKit kit = SdkTestKit.guest();

    @Test
    public void actionKeptOfflineIsSentWhenTheNetworkIsBack() throws Exception {
        // A one-element array, so the anonymous callback can write to it.
        final Object[] result = new Object[1];
        RaveGroupsApiManager groups = MidaLor.getManager().getGroupsApiManager();
        groups.setOperationCallback(new IOperationManager.IOperationCallback() {
            @Override
            public void publishResult(int id, Object data) {
                result[0] = data;
            }

            @Override
            public void error(int code, String message) {
                result[0] = code + " " + message;
            }
        });
        groups.createGroup("g1", "Group One", false, true, false);
        // The create must finish while online, so the group exists on the server before the
        // offline change.
        await(() -> result[0] != null);

        // A null active network means offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        result[0] = null;
        groups.modifyGroup("g1", "Renamed", false, true, false);
        PendingActionDao pending = MidaLor.getManager().getMediator().getDaoSession().getPendingActionDao();
        // The offline modify is stored as exactly one pending row instead of being sent.
        assertEquals(1, pending.count());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to the receiver, which asks for the sending service.
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PendingActionsSendingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PendingActionsSendingService.class, started).create().startCommand(0, 1);

        await(() -> result[0] != null);
        assertEquals("Renamed", ((GetGroupResponseEntity.GroupContainer) result[0]).getGroup().getDisplayName());
        // The row may be deleted after the callback has run, so the test waits for it.
        await(() -> pending.count() == 0);
    }
}
