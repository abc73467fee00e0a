package debug;

import android.util.Log;

/**
 * Debug-only log: silent unless the "DebugLog" tag is made loggable at DEBUG level
 * (adb shell setprop log.tag.DebugLog DEBUG).
 */
public abstract class DebugLog {

    public static void log(String message) {
        if (Log.isLoggable("DebugLog", Log.DEBUG)) Log.d("DebugLog", message);
    }
}
