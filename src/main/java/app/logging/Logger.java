/*
 * Forwards messages to android.util.Log at fixed levels. debug and d are two names for the same
 * debug-level call.
 */
package app.logging;

import android.util.Log;

/**
 * The app's log wrapper, static so Java and Kotlin callers use it alike. log writes at info
 * level, debug and d at debug level.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
