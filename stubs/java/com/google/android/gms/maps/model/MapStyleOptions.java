// Stand-in for Google Play services maps' MapStyleOptions: a style given as JSON text.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
