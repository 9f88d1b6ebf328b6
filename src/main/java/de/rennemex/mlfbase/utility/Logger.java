package de.rennemex.mlfbase.utility;

import android.util.Log;

/**
 * The app's log: one tag, one static call per level. A null message is logged as "null".
 */
public class Logger {

    private static final String TAG = "MLFBase";

    public static void Log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void LogDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void LogWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void LogError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
