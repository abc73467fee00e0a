/*
 * Forwards each message unchanged to LogUtils.logDebug.
 */
package debug;

import app.util.LogUtils;

/**
 * Debug-only log, gated like LogUtils.
 */
public abstract class DebugLog {

    public static void log(String message) {
        LogUtils.logDebug(message);
    }
}
