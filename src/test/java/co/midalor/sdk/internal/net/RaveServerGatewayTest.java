/*
 * Starts a local StandInGameServer on a free port before each test, points the RaveSettings server
 * URL at it and builds a RaveServerGateway on the Robolectric application; after each test the
 * server stops and the settings are reset. The call helper queues a JSON request and then runs the
 * main looper until the handler has run. Each test therefore reads the handler's json and error
 * together with the looper it ran on. The tests cover GET, POST, PUT and DELETE, the server's
 * refusal when there is no session, and a missing active network.
 */
package co.midalor.sdk.internal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;

import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gameserver.StandInGameServer;

/**
 * Requests through RaveServerGateway reach the stand-in server, and the answer (or the error
 * answer, or the lack of a network) comes back to the handler on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RaveServerGatewayTest {

    private StandInGameServer server;
    private RaveServerGateway gateway;

    @Before
    public void start() {
        // Port 0 asks for any free port, so getUrl is the only way to learn the address the
        // settings must point at.
        server = StandInGameServer.start(0);
        RaveSettings.set(RaveSettings.General.ServerURL, server.getUrl());
        gateway = new RaveServerGateway(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
        RaveSettings.reset();
    }

    /** Queues the request and waits on the main looper for the handler; returns {json, error}. */
    private Object[] call(int method, String path, JSONObject body) throws Exception {
        // The slots hold json, error and the looper the handler ran on. The third stays null until
        // the handler runs, and that is what ends the wait below.
        final Object[] result = new Object[3];
        gateway.queueRequest(gateway.createJSONRequest(method, path, body, (json, error) -> {
            result[0] = json;
            result[1] = error;
            result[2] = Looper.myLooper();
        }));
        // The handler only runs when the main looper is idled here. The loop allows up to 1000
        // rounds of idling plus a 5 ms sleep, which is at least five seconds in all.
        for (int i = 0; i < 1000 && result[2] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // If the loop runs out, result[2] is still null and this assertion fails, so a timeout is
        // reported the same way as a handler on the wrong thread.
        assertSame("handler runs on the main thread", Looper.getMainLooper(), result[2]);
        return result;
    }

    @Test
    public void getPostPutDeleteReachTheServer() throws Exception {
        // Paths are given both with a leading slash (here) and without one (the POST below), so
        // both forms must resolve against the server URL.
        Object[] config = call(Request.Method.GET, "/applications/demo/config?app_version=1", null);
        assertNull(config[1]);
        assertEquals("demo", ((JSONObject) config[0]).getJSONObject("control").getString("app_uuid"));

        Object[] guest = call(Request.Method.POST, "auth/register/anonymous", new JSONObject().put("user", new JSONObject()));
        assertNull(guest[1]);
        assertEquals("anonymous", ((JSONObject) guest[0]).getJSONObject("user").getString("state"));

        // Without a session the server refuses with its error envelope; its code reaches the handler.
        Object[] put = call(Request.Method.PUT, "me", new JSONObject().put("user", new JSONObject().put("display_name", "Neo")));
        // A refusal still fills both slots: the error carries the HTTP status, and json holds the
        // server's error body, as the DELETE below checks.
        assertEquals(401, ((RaveException) put[1]).getErrorCode());
        Object[] delete = call(Request.Method.DELETE, "/auth/sessions", null);
        assertEquals(401, ((RaveException) delete[1]).getErrorCode());
        assertNotNull(((JSONObject) delete[0]).getJSONObject("error").getString("message"));
    }

    @Test
    public void noNetworkIsReportedAsRaveNoNetworkException() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network info leaves the device with no connection, so the handler
        // gets RaveNoNetworkException and no json.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Object[] result = call(Request.Method.GET, "applications/demo/config", null);
        assertTrue(result[1] instanceof RaveNoNetworkException);
        assertNull(result[0]);
    }
}
