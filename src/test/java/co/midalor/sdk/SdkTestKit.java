package co.midalor.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.midalor.sdk.internal.core.RaveCoreAuthentication;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.gameserver.StandInGameServer;

/**
 * Test start-up shared by the job tests: a stand-in game server, the SDK initialized against it
 * (auto guest login), waiting on the main looper, and a second user who calls the server through
 * its own HTTP API.
 */
public class SdkTestKit {

    public final StandInGameServer server = StandInGameServer.start(0);

    /** Starts the server and initializes the SDK against it; returns when the init listener ran without error. */
    public static SdkTestKit start() throws Exception {
        SdkTestKit kit = new SdkTestKit();
        String config = "{\"RaveServerURL\":\"" + kit.server.getUrl() + "\",\"RaveApplicationID\":\"demo\","
                + "\"RaveAutoGuestLogin\":true,\"RaveAutoCrossAppLogin\":false,\"RaveSettings.Android.SkipPermissionChecks\":true}";
        Result<Object> init = new Result<>();
        MidaLor.initializeRaveWithConfig(RuntimeEnvironment.getApplication(),
                new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), init::done);
        init.await();
        assertNull(init.error);
        await(() -> MidaLor.getCurrentUser() != null);
        return kit;
    }

    /** Ends the SDK and the server, so the next test starts clean. */
    public void stop() {
        MidaLor.destroy();
        RaveSettings.reset();
        server.stop();
    }

    /** Idles the main looper until the condition holds (10 s at most), then asserts it. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs a job that reports to a completion listener, waits for it and asserts it ended without error. */
    public static void ok(Consumer<RaveCompletionListener> job) {
        Result<Object> result = new Result<>();
        job.accept(result::done);
        result.ok();
    }

    /** The uuid of the SDK's current user. */
    public static String me() {
        return MidaLor.getCurrentUser().getRaveId();
    }

    /** What a listener reported: its value, its error, and whether it was called. */
    public static class Result<T> {
        public T value;
        public RaveException error;
        public int calls;

        public void done(RaveException e) {
            error = e;
            calls++;
        }

        public void done(T v, RaveException e) {
            value = v;
            done(e);
        }

        /** Waits until the listener was called; returns this. */
        public Result<T> await() {
            SdkTestKit.await(() -> calls > 0);
            return this;
        }

        /** Waits for the call and asserts it carried no error; returns the value. */
        public T ok() {
            await();
            assertNull(String.valueOf(error), error);
            return value;
        }
    }

    /** Registers another account (e-mail and password) through the server's HTTP API and opens a session for it. */
    public User otherUser(String email, String displayName) throws Exception {
        JSONObject user = new JSONObject().put("email", email).put("password", "secret").put("display_name", displayName);
        User other = new User();
        other.uuid = other.call("POST", "auth/register", new JSONObject().put("user", user)).getJSONObject("user").getString("uuid");
        other.sid = other.call("POST", "auth/sessions/password", new JSONObject().put("user", user)).getString("sid");
        return other;
    }

    /** The SDK's current user seen from another client: the same account and session, calls outside the SDK. */
    public User asMe() {
        User me = new User();
        me.uuid = me();
        me.sid = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser().getSid();
        return me;
    }

    /** A user of the stand-in server; calls go straight to its HTTP API. */
    public class User {
        public String uuid;
        String sid;

        /** Calls the server as this user; returns the JSON answer, or throws with the error answer. */
        public JSONObject call(String method, String path, JSONObject body) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/" + path).openConnection();
            c.setRequestMethod(method);
            if (sid != null) {
                c.setRequestProperty("Authorization", "Bearer " + sid);
            }
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            try (InputStream in = status < 300 ? c.getInputStream() : c.getErrorStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status >= 300) {
                    throw new IllegalStateException(status + " " + text);
                }
                return new JSONObject(text);
            }
        }
    }
}
