// Stand-in for the Google Analytics SDK v3 Tracker: keeps the fields set on it and the hits sent
// through it until GAServiceManager dispatches them to the log.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<String, String>();
    private final List<Map<String, String>> pendingHits = new ArrayList<Map<String, String>>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    /** Sets a field sent with every later hit; a null value removes it. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    /** Queues one hit: the tracker's fields overlaid with the given parameters. */
    public synchronized void send(Map<String, String> params) {
        if (analytics.isAppOptOut()) {
            analytics.getLogger().log(Logger.LogLevel.VERBOSE, "App opted out, hit dropped: " + params);
            return;
        }
        Map<String, String> hit = new LinkedHashMap<String, String>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        pendingHits.add(hit);
        analytics.getLogger().log(Logger.LogLevel.VERBOSE, "Hit queued: " + hit);
    }

    /** The hits sent and not yet dispatched, oldest first. */
    public synchronized List<Map<String, String>> getPendingHits() {
        return new ArrayList<Map<String, String>>(pendingHits);
    }

    synchronized List<Map<String, String>> takePendingHits() {
        List<Map<String, String>> hits = new ArrayList<Map<String, String>>(pendingHits);
        pendingHits.clear();
        return hits;
    }
}
