/*
 * Builds a ManagersController on the Robolectric application, registers a RaveServer as its RAVE
 * server and GroupsApiController in its registry, then fetches that controller and gives it a
 * processor made by a dynamic proxy that records each call. After each group action, await runs
 * the main looper until the proxy has recorded a call. Session ids are made by posting straight to
 * the local server over HttpURLConnection and are stored in the shared preferences the
 * authentication manager reads. This is why the same createGroup action first fails with 401 and
 * then succeeds.
 */
package co.midalor.sdk.internal.net.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.core.RaveCoreManager;
import co.midalor.sdk.internal.net.ServerType;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupsApiController;
import co.midalor.sdk.internal.net.action.v2.groups.IGroupsApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.servers.rave.RaveServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.gameserver.StandInGameServer;

/**
 * Group actions built by GroupsApiController go through ManagersController to the stand-in
 * server; the answer reaches the processor method named after the action, an error envelope
 * reaches Error(ErrorEntity) with the server's code.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagersControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInGameServer server;
    private GroupsApiController groups;
    /** Name and first argument of the last processor call, and the looper it ran on. */
    private final Object[] answer = new Object[3];

    @Before
    public void start() throws Exception {
        server = StandInGameServer.start(0);
        RaveSettings.set(RaveSettings.General.ServerURL, server.getUrl());
        ManagersController controller = new ManagersController(context);
        controller.getServiceManager().registerServerByType(ServerType.RAVE, new RaveServer(context));
        controller.addToRegistry(GroupsApiController.class);
        groups = controller.getController(GroupsApiController.class);
        // The proxy treats every processor method alike: it records the method name, the first
        // argument and the current looper, then returns null. Any method of the interface, Error
        // included, is caught this way without an implementation; args[0] requires each method to
        // take at least one argument.
        groups.setResponseProcessor((IGroupsApiResponseProcessor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGroupsApiResponseProcessor.class}, (proxy, method, args) -> {
                    answer[0] = method.getName();
                    answer[1] = args[0];
                    answer[2] = Looper.myLooper();
                    return null;
                }));
    }

    @After
    public void stop() {
        // The authentication manager is static: leave it without this test's context.
        ((RaveCoreManager) MidaLor.authenticationManager).setContext(null);
        server.stop();
        RaveSettings.reset();
    }

    private void await() throws InterruptedException {
        // Up to 1000 rounds of idling plus a 5 ms sleep, ending once answer[2] is set. If it times
        // out, answer[2] stays null and the assertSame fails.
        for (int i = 0; i < 1000 && answer[2] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertSame(Looper.getMainLooper(), answer[2]);
    }

    @Test
    public void answersAndErrorsReachTheProcessor() throws Exception {
        // No session is stored yet, so the server refuses with 401, and the proxy records Error
        // with the server's message.
        groups.createGroup("g0", "Group Zero", false, true, false);
        await();
        assertEquals("Error", answer[0]);
        assertEquals(401, ((ErrorEntity) answer[1]).getError().getCode());
        assertEquals("Unknown or missing session", ((ErrorEntity) answer[1]).getError().getMessage());

        useSession(guestSession());
        // answer[2] is cleared before each new action; otherwise await would return at once with
        // the previous call's looper.
        answer[2] = null;
        groups.createGroup("g1", "Group One", false, true, false);
        await();
        assertEquals("CreateGroup", answer[0]);
        assertEquals("g1", ((GetGroupResponseEntity) answer[1]).getData().getGroup().getKey());

        answer[2] = null;
        // An unknown group key gives 404 through the same Error method.
        groups.getGroup("nope");
        await();
        assertEquals("Error", answer[0]);
        assertEquals(404, ((ErrorEntity) answer[1]).getError().getCode());
    }

    /** A guest user and a session for it, made directly on the server. */
    private String guestSession() throws Exception {
        // Two direct posts: the first registers an anonymous user to get its uuid, the second
        // opens a session for that uuid; the sid is returned.
        String uuid = post("auth/register/anonymous", "{\"user\":{}}").getJSONObject("user").getString("uuid");
        return post("auth/sessions", "{\"user\":{\"uuid\":\"" + uuid + "\"}}").getString("sid");
    }

    /** Stores the session id where the authentication manager keeps it. */
    private void useSession(String sid) {
        ((RaveCoreManager) MidaLor.authenticationManager).setContext(context);
        // The file name and the key must match where the authentication manager reads the session
        // id, and setContext first gives it the context that owns these preferences. commit writes
        // synchronously, so the id is present before the next request.
        context.getSharedPreferences("RaveLoginManager", Context.MODE_PRIVATE).edit()
                .putString("co.midalor.sdk.sid", sid).commit();
    }

    private JSONObject post(String path, String body) throws Exception {
        // The URL is joined with "/", so path must not start with a slash. A status of 400 or more
        // makes getInputStream throw, which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
