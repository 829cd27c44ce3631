package co.midalor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.midalor.sdk.internal.core.RaveCoreAuthentication;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.gameserver.StandInGameServer;

/**
 * Shared start-up for tests that drive MidaLor against the stand-in game server: the config JSON,
 * initialization, waiting on a listener while the main looper runs, and the clean end.
 */
public final class StartKit {

    private StartKit() {}

    /** The config JSON for the server, auto guest login on, cross-app login off, plus extra "key":value pairs. */
    public static String config(StandInGameServer server, String extra) {
        return "{\"RaveServerURL\":\"" + server.getUrl() + "\",\"RaveApplicationID\":\"demo\",\"RaveAutoGuestLogin\":true,"
                + "\"RaveAutoCrossAppLogin\":false,\"RaveLogLevel\":\"debug\"" + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    /** Runs MidaLor.initializeRaveWithConfig on the application and returns the listener's error. */
    public static RaveException init(String config) throws InterruptedException {
        return call(l -> MidaLor.initializeRaveWithConfig(RuntimeEnvironment.getApplication(),
                new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), l));
    }

    /** Starts an operation with a completion listener and returns the error it reports (null on success). */
    public static RaveException call(Consumer<RaveCompletionListener> operation) throws InterruptedException {
        Outcome outcome = new Outcome();
        operation.accept(outcome);
        return outcome.await();
    }

    /** A completion listener whose result is awaited later. */
    public static final class Outcome implements RaveCompletionListener {
        private boolean done;
        private RaveException error;

        @Override
        public void onComplete(RaveException e) {
            done = true;
            error = e;
        }

        /** Waits for the call; returns its error (null on success). */
        public RaveException await() throws InterruptedException {
            StartKit.await(() -> done);
            return error;
        }
    }

    /** The session id the SDK holds, or null. */
    public static String sid() {
        return ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID();
    }

    /** Idles the main looper until the condition holds (10 s at most) and asserts it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Ends the SDK so the next test starts clean. */
    public static void stop() {
        MidaLor.destroy();
    }
}
