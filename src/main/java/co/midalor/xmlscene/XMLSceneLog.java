package co.midalor.xmlscene;

import android.util.Log;

/**
 * Log calls of the XML scene engine, written to the Android log.
 */
public final class XMLSceneLog {

    private XMLSceneLog() {
    }

    /**
     * Logs an error with its cause.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * Logs an error.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs a warning.
     */
    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
