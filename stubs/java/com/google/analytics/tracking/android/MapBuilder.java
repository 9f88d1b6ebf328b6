// Stand-in for the Google Analytics SDK v3 MapBuilder: builds the parameter map of one hit.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> map = new LinkedHashMap<String, String>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
                .set("&el", label).set("&ev", value == null ? null : value.toString());
    }

    public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
        return new MapBuilder().set("&t", "timing").set("&utc", category)
                .set("&utt", intervalInMilliseconds == null ? null : intervalInMilliseconds.toString())
                .set("&utv", name).set("&utl", label);
    }

    /** Sets one parameter; a null value leaves it out. */
    public MapBuilder set(String key, String value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(map);
    }
}
