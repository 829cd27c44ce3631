package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveGroupsApiManager;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pending.PendingActionsSendingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.gameserver.StandInGameServer;

/**
 * A group action sent without a network is kept as a PendingAction and, once connectivity
 * returns, PendingActionSendingBroadcastReceiver starts PendingActionsSendingService, whose task
 * sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingActionsReplayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private StandInGameServer server;

    @Before
    public void start() {
        server = StandInGameServer.start(0);
    }

    @After
    public void stop() {
        MidaLor.destroy();
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void actionKeptOfflineIsSentWhenTheNetworkIsBack() throws Exception {
        String config = "{\"RaveServerURL\":\"" + server.getUrl() + "\",\"RaveApplicationID\":\"demo\","
                + "\"RaveAutoGuestLogin\":true,\"RaveAutoCrossAppLogin\":false}";
        final Object[] init = new Object[2];
        MidaLor.initializeRaveWithConfig(app, new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), e -> {
            init[0] = true;
            init[1] = e;
        });
        await(() -> init[0] != null);
        assertNull(init[1]);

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
        await(() -> result[0] != null);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        result[0] = null;
        groups.modifyGroup("g1", "Renamed", false, true, false);
        PendingActionDao pending = MidaLor.getManager().getMediator().getDaoSession().getPendingActionDao();
        assertEquals(1, pending.count());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PendingActionsSendingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PendingActionsSendingService.class, started).create().startCommand(0, 1);

        await(() -> result[0] != null);
        assertEquals("Renamed", ((GetGroupResponseEntity.GroupContainer) result[0]).getGroup().getDisplayName());
        await(() -> pending.count() == 0);
    }
}
