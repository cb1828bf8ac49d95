package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's logger, which the vendored SDK does not hold: android.util.Log under
 * the SDK's tags. Debug output is on only while the app is debuggable.
 */
public final class AdLogger {
    private static AdLogger instance;
    private final boolean debugMode;

    private AdLogger(Context context) {
        debugMode = (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static synchronized AdLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AdLogger(context.getApplicationContext());
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void debug(String tag, String message) {
        if (debugMode) {
            Log.d(tag, message);
        }
    }

    public void log(String tag, String message) {
        debug(tag, message);
    }

    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    public void exception(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }

    public void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
