package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.unity.MainActivity;
import co.midalor.unity.RaveDemoStatics;
import co.midalor.xmlscene.util.XMLSceneUtils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.gameserver.StandInGameServer;

/**
 * Test start-up shared by the tests, as a JUnit rule ({@code @Rule public final SdkTestKit kit = ...}):
 * a stand-in game server for each test; after it, MidaLor.destroy(), RaveSettings.reset() and the
 * server stopped. {@link #guest()} also starts the SDK against the server (auto guest login);
 * {@link #unityHost()} plays the Unity host instead (ServerURL pinned to the server, MainActivity
 * running). Helpers: waiting on the main looper, listener results, other accounts that call the
 * server's HTTP API, and what a Unity host sees (messages, scene and dialog views).
 */
public class SdkTestKit extends ExternalResource {

    public final StandInGameServer server = StandInGameServer.start(0);
    public ActivityController<MainActivity> controller;
    public Activity activity;
    private final boolean guest;
    private final boolean unity;

    /** Only the server: the test starts the SDK itself. */
    public SdkTestKit() {
        this(false, false);
    }

    private SdkTestKit(boolean guest, boolean unity) {
        this.guest = guest;
        this.unity = unity;
    }

    /** The SDK started against the server, a guest logged in, before each test. */
    public static SdkTestKit guest() {
        return new SdkTestKit(true, false);
    }

    /** MainActivity running as Unity's activity, the SDK's ServerURL pinned to the server (config.json names a fixed port). */
    public static SdkTestKit unityHost() {
        return new SdkTestKit(false, true);
    }

    @Override
    protected void before() {
        if (guest) {
            start("");
            await(() -> MidaLor.getCurrentUser() != null);
        }
        if (unity) {
            UnityPlayer.sentMessages.clear();
            pin(RaveSettings.General.ServerURL, server.getUrl());
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
        }
    }

    @Override
    protected void after() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MidaLor.destroy();
        RaveSettings.reset();
        server.stop();
    }

    /** The config JSON for the server, auto guest login on, cross-app login off, plus extra "key":value pairs (later keys win). */
    public String config(String extra) {
        return "{\"RaveServerURL\":\"" + server.getUrl() + "\",\"RaveApplicationID\":\"demo\",\"RaveAutoGuestLogin\":true,"
                + "\"RaveAutoCrossAppLogin\":false" + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    /** Runs MidaLor.initializeRaveWithConfig on the application and returns the listener's error. */
    public static RaveException init(String config) {
        return call(l -> MidaLor.initializeRaveWithConfig(RuntimeEnvironment.getApplication(),
                new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), l));
    }

    /** Initializes the SDK with config(extra) and asserts the init listener reported no error. */
    public void start(String extra) {
        RaveException error = init(config(extra));
        assertNull(String.valueOf(error), error);
    }

    /** Idles the main looper until the condition holds (10 s at most), then asserts it. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a job that reports to a completion listener, waits for it and returns its error (null on success). */
    public static RaveException call(Consumer<RaveCompletionListener> job) {
        Result<Object> result = new Result<>();
        job.accept(result::done);
        return result.await().error;
    }

    /** Runs a job that reports to a completion listener, waits for it and asserts it ended without error. */
    public static void ok(Consumer<RaveCompletionListener> job) {
        RaveException error = call(job);
        assertNull(String.valueOf(error), error);
    }

    /** The uuid of the SDK's current user. */
    public static String me() {
        return MidaLor.getCurrentUser().getRaveId();
    }

    /** The session id the SDK holds, or null. */
    public static String sid() {
        return ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID();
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

    /**
     * Registers another account (the e-mail, password "secret123") through the server's HTTP API
     * and opens a session for it.
     */
    public User otherUser(String email, String displayName) throws Exception {
        JSONObject user = new JSONObject().put("email", email).put("password", "secret123").put("display_name", displayName);
        User other = new User();
        other.uuid = other.call("POST", "auth/register", new JSONObject().put("user", user)).getJSONObject("user").getString("uuid");
        other.sid = other.call("POST", "auth/sessions/password", new JSONObject().put("user", user)).getString("sid");
        return other;
    }

    /** The SDK's current user seen from another client: the same account and session, calls outside the SDK. */
    public User asMe() {
        User me = new User();
        me.uuid = me();
        me.sid = sid();
        return me;
    }

    /** A user of the stand-in server; calls go straight to its HTTP API (without a session for a new User()). */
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

    /**
     * Gives a setting a value for this run: a setting listener puts the value back as soon as the
     * SDK's start loads config.json over it (MidaLor.destroy drops the listener).
     */
    public static void pin(String setting, final String value) {
        RaveSettings.set(setting, value);
        RaveSettings.addSettingListener(setting, (key, loaded) -> {
            if (!value.equals(loaded)) {
                RaveSettings.set(key, value);
            }
        });
    }

    /** RaveDemoInitialize as Unity calls it; waits for its answer and asserts it carries no error. */
    public static void initialize() {
        RaveDemoStatics.RaveDemoInitialize("Demo", "OnInit", "init");
        assertEquals("Demo.OnInit({\"id\":\"init\"})", message(0));
    }

    /** Waits for the message number i (from 0) that reached Unity and returns it. */
    public static String message(int i) {
        await(() -> UnityPlayer.sentMessages.size() > i);
        return UnityPlayer.sentMessages.get(i);
    }

    /** The view with the XML id in the shown scenes, or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(String xmlId) {
        return (T) XMLSceneUtils.findXMLViewById(activity.findViewById(android.R.id.content), xmlId);
    }

    /** The dialog shown last, if it is still showing, else null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The view with the XML id in the dialog shown last. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T dialogView(String xmlId) {
        return (T) XMLSceneUtils.findXMLViewById(dialog().getWindow().getDecorView(), xmlId);
    }

    /** The texts of the TextViews in the dialog shown last, in tree order. */
    public static List<String> dialogTexts() {
        // A frame later the dialog is laid out, and its lists have made their rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<String> texts = new ArrayList<String>();
        collectTexts(dialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The localized text of a key from the assets' strings. */
    public String text(String key) {
        return RaveAssetsContext.getInstance().getString(activity, key).toString();
    }
}
