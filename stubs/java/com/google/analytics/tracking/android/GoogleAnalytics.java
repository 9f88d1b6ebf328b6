// Stand-in for the Google Analytics SDK v3 (com.google.analytics.tracking.android), which no
// registry serves: one instance per process, trackers by property id, the app opt-out flag.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    final Map<String, Tracker> trackers = new LinkedHashMap<String, Tracker>();
    private final Logger logger = new Logger();
    private volatile boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    static synchronized GoogleAnalytics peekInstance() {
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(this, trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public Logger getLogger() {
        return logger;
    }

    /** While opted out, hits are dropped instead of kept for dispatch. */
    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
        if (optOut) {
            synchronized (this) {
                for (Tracker tracker : trackers.values()) {
                    tracker.takePendingHits();
                }
            }
        }
    }

    boolean isAppOptOut() {
        return appOptOut;
    }
}
