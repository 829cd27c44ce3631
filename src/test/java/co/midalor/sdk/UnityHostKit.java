package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.unity.MainActivity;
import co.midalor.unity.RaveDemoStatics;
import co.midalor.xmlscene.util.XMLSceneUtils;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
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
 * Shared start-up for tests that play the Unity host: the stand-in server on a free port, the
 * SDK's ServerURL pinned to it (assets/config.json names a fixed port), MainActivity running as
 * Unity's activity; then waiting, finding scene and dialog views by XML id, and reading what
 * reached UnityPlayer.UnitySendMessage.
 */
public final class UnityHostKit {
    public final StandInGameServer server = StandInGameServer.start(0);
    public final ActivityController<MainActivity> controller;
    public final Activity activity;

    /** Starts the server, pins the SDK to it and launches MainActivity. */
    public UnityHostKit() {
        UnityPlayer.sentMessages.clear();
        pin(RaveSettings.General.ServerURL, server.getUrl());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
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

    /** Idles the main looper until the condition holds (10 s at most) and asserts it. */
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

    /** Starts an operation with a completion listener, waits, and returns its error (null on success). */
    public static RaveException call(Consumer<RaveCompletionListener> operation) {
        final Object[] result = new Object[2];
        operation.accept(e -> {
            result[0] = true;
            result[1] = e;
        });
        await(() -> result[0] != null);
        return (RaveException) result[1];
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Sends a POST to the server's own HTTP API (as another device would) and returns the body. */
    public String post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers an e-mail account on the server. */
    public void registerAccount(String email, String password, String displayName) throws IOException {
        post("auth/register", "{\"user\":{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"display_name\":\"" + displayName + "\"}}");
    }

    /** Closes the activity (its scenes finish), ends the SDK and stops the server. */
    public void stop() {
        controller.pause().stop().destroy();
        MidaLor.destroy();
        server.stop();
    }
}
