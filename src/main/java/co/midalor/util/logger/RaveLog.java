package co.midalor.util.logger;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's logger: a thin wrapper over android.util.Log with a level below which messages are
 * dropped. The level comes from the LogLevel setting by name: "verbose", "debug", "info", "warn",
 * "error" or "none" (case ignored). A null or unknown name restores the default, "info".
 */
public class RaveLog {
    private static final String TAG = RaveLog.class.getSimpleName();

    /** Above every android.util.Log priority, so nothing is logged. */
    private static final int LEVEL_NONE = Log.ASSERT + 1;
    private static final int DEFAULT_LEVEL = Log.INFO;

    private static volatile int level = DEFAULT_LEVEL;

    private RaveLog() {}

    /**
     * Sets the lowest level that is logged.
     *
     * @param levelName One of "verbose", "debug", "info", "warn", "error", "none"; null or an
     *            unknown name restores the default, "info".
     */
    public static void setLogLevel(String levelName) {
        int newLevel = DEFAULT_LEVEL;
        if (levelName != null) {
            String name = levelName.trim().toLowerCase(Locale.US);
            if (name.equals("verbose")) {
                newLevel = Log.VERBOSE;
            } else if (name.equals("debug")) {
                newLevel = Log.DEBUG;
            } else if (name.equals("info")) {
                newLevel = Log.INFO;
            } else if (name.equals("warn")) {
                newLevel = Log.WARN;
            } else if (name.equals("error")) {
                newLevel = Log.ERROR;
            } else if (name.equals("none")) {
                newLevel = LEVEL_NONE;
            } else {
                Log.w(TAG, "Unknown log level [" + levelName + "], using info");
            }
        }
        level = newLevel;
    }

    private static boolean isLoggable(int priority) {
        return priority >= level;
    }

    /** Logs a verbose message. */
    public static void v(String tag, String msg) {
        if (isLoggable(Log.VERBOSE)) Log.v(tag, String.valueOf(msg));
    }

    /** Logs a debug message. */
    public static void d(String tag, String msg) {
        if (isLoggable(Log.DEBUG)) Log.d(tag, String.valueOf(msg));
    }

    /** Logs a debug message with a throwable. */
    public static void d(String tag, String msg, Throwable tr) {
        if (isLoggable(Log.DEBUG)) Log.d(tag, msg, tr);
    }

    /** Logs an info message. */
    public static void i(String tag, String msg) {
        if (isLoggable(Log.INFO)) Log.i(tag, String.valueOf(msg));
    }

    /** Logs a warning. */
    public static void w(String tag, String msg) {
        if (isLoggable(Log.WARN)) Log.w(tag, String.valueOf(msg));
    }

    /** Logs a warning with a throwable. */
    public static void w(String tag, String msg, Throwable tr) {
        if (isLoggable(Log.WARN)) Log.w(tag, msg, tr);
    }

    /** Logs an error. */
    public static void e(String tag, String msg) {
        if (isLoggable(Log.ERROR)) Log.e(tag, String.valueOf(msg));
    }

    /** Logs an error with a throwable. */
    public static void e(String tag, String msg, Throwable tr) {
        if (isLoggable(Log.ERROR)) Log.e(tag, msg, tr);
    }
}
