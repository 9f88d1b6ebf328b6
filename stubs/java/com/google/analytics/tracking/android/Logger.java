// Stand-in for the Google Analytics SDK v3 Logger: writes the SDK's messages to android.util.Log
// from the set level up.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Logger {

    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    static final String TAG = "GAV3";

    private volatile LogLevel logLevel = LogLevel.WARNING;

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    void log(LogLevel level, String message) {
        if (level.compareTo(logLevel) < 0) {
            return;
        }
        switch (level) {
            case VERBOSE: Log.v(TAG, message); break;
            case INFO: Log.i(TAG, message); break;
            case WARNING: Log.w(TAG, message); break;
            default: Log.e(TAG, message); break;
        }
    }
}
