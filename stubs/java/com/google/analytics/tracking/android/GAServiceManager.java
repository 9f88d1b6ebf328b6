// Stand-in for the Google Analytics SDK v3 GAServiceManager: dispatches the trackers' queued hits
// to the log (there is no analytics server here), on demand and every dispatch period.
package com.google.analytics.tracking.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GAServiceManager {

    private static GAServiceManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int dispatchPeriodSeconds = 1800;
    private final Runnable periodicDispatch = new Runnable() {
        @Override
        public void run() {
            dispatchLocalHits();
            if (dispatchPeriodSeconds > 0) {
                handler.postDelayed(this, dispatchPeriodSeconds * 1000L);
            }
        }
    };

    private GAServiceManager() {
    }

    public static synchronized GAServiceManager getInstance() {
        if (instance == null) {
            instance = new GAServiceManager();
        }
        return instance;
    }

    /** Seconds between automatic dispatches; 0 or less dispatches only on demand. */
    public synchronized void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        dispatchPeriodSeconds = dispatchPeriodInSeconds;
        handler.removeCallbacks(periodicDispatch);
        if (dispatchPeriodInSeconds > 0) {
            handler.postDelayed(periodicDispatch, dispatchPeriodInSeconds * 1000L);
        }
    }

    public void dispatchLocalHits() {
        GoogleAnalytics analytics = GoogleAnalytics.peekInstance();
        if (analytics == null) {
            return;
        }
        List<Tracker> trackers;
        synchronized (analytics) {
            trackers = new ArrayList<Tracker>(analytics.trackers.values());
        }
        for (Tracker tracker : trackers) {
            for (Map<String, String> hit : tracker.takePendingHits()) {
                Log.i(Logger.TAG, "Dispatched hit: " + hit);
            }
        }
    }
}
