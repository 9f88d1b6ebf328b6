// Stand-in for Google Play services maps' GoogleMap (the Play services app that renders maps is
// not here): keeps the markers, camera, style and listeners the code sets, and is drawn by
// MapFragment's view.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        redraw();
    }

    /** The markers added so far, in order (a stand-in extra for reading the map back). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void animateCamera(CameraUpdate update) {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        // An unmeasured map is taken as one 256 px tile.
        camera = update.apply(camera, width > 0 ? width : 256, height > 0 ? height : 256);
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Applies a style; returns false and keeps the old one when it is not a JSON array. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                if (!new JsonParser().parse(style.getJson()).isJsonArray()) {
                    return false;
                }
            } catch (RuntimeException e) {
                return false;
            }
        }
        mapStyle = style;
        redraw();
        return true;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * What a tap on the marker does: the listener first; unless it consumes the click, the
     * marker's info window opens (closing the others) and the camera centres on it.
     */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        for (Marker other : markers) {
            if (other != marker) {
                other.hideInfoWindow();
            }
        }
        marker.showInfoWindow();
        camera = new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing);
        redraw();
    }

    MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /** Web Mercator pixel position of a point at zoom 0 (the world is 256 px wide). */
    static double[] worldPoint(LatLng point) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, point.latitude))));
        double x = 256 * (point.longitude + 180) / 360;
        double y = 256 * (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI));
        return new double[] { x, y };
    }

    /** Screen position of a point in a view of the given size, under the current camera. */
    float[] toScreen(LatLng point, int width, int height) {
        double scale = Math.pow(2, camera.zoom);
        double[] p = worldPoint(point);
        double[] c = worldPoint(camera.target);
        return new float[] { (float) (width / 2.0 + (p[0] - c[0]) * scale), (float) (height / 2.0 + (p[1] - c[1]) * scale) };
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
