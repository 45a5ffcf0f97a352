/*
 * A static front over android.util.Log. Debug lines are written only while the flag set by
 * setDebug is on, and errors are always written with their stack trace.
 */
package app.util;

import android.util.Log;

/**
 * The app's log: debug lines only while debug is on, errors always.
 */
public final class DebugLog {
    /**
     * Starts on, so debug lines are written until setDebug(false) is called.
     */
    private static boolean debug = true;

    private DebugLog() {
    }

    public static void setDebug(boolean debug) {
        DebugLog.debug = debug;
    }

    public static void log(String tag, String message) {
        if (debug) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void logError(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logError(Throwable throwable) {
        // Errors logged without a tag go under the tag "DebugLog".
        logError("DebugLog", throwable);
    }

    public static void error(Throwable throwable) {
        logError(throwable);
    }

    public static void logException(Throwable throwable) {
        logError(throwable);
    }
}
