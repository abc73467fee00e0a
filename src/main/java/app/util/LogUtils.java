/*
 * Gates calls to android.util.Log: every method writes only while debugEnabled is true. logDebug,
 * logError and log use a fixed tag; the rest use the caller's tag.
 */
package app.util;

import android.util.Log;

public abstract class LogUtils {

    /**
     * Read on each call, so a change takes effect from the next message.
     */
    private static boolean debugEnabled;

    public static void logDebug(String message) {
        if (debugEnabled) Log.d("FunColor", message);
    }

    public static void logInfo(String tag, String message) {
        if (debugEnabled) Log.i(tag, message);
    }

    public static void logInfoTag(String tag, String message) {
        if (debugEnabled) Log.i(tag, message);
    }

    public static void logInfoMsg(String tag, String message) {
        if (debugEnabled) Log.i(tag, message);
    }

    public static void logError(String message) {
        if (debugEnabled) Log.e("FunColor", message);
    }

    public static void log(String message) {
        if (debugEnabled) Log.d("FunColor", message);
    }

    public static void i(String tag, String message) {
        if (debugEnabled) Log.i(tag, message);
    }

}
