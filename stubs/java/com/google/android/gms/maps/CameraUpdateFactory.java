// Stand-in for Google Play services maps' CameraUpdateFactory; zoom levels follow the Web
// Mercator tiling (256 pixels for the whole world at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    /** Centres the bounds with the largest zoom that fits them, less padding on each edge. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double[] sw = GoogleMap.worldPoint(bounds.southwest);
                double[] ne = GoogleMap.worldPoint(bounds.northeast);
                double spanX = Math.abs(ne[0] - sw[0]);
                double spanY = Math.abs(sw[1] - ne[1]);
                double freeX = Math.max(1, width - 2 * padding);
                double freeY = Math.max(1, height - 2 * padding);
                double zoom = MAX_ZOOM;
                if (spanX > 0) {
                    zoom = Math.min(zoom, Math.log(freeX / spanX) / Math.log(2));
                }
                if (spanY > 0) {
                    zoom = Math.min(zoom, Math.log(freeY / spanY) / Math.log(2));
                }
                return new CameraPosition(bounds.getCenter(), (float) Math.max(0, zoom), current.tilt, current.bearing);
            }
        };
    }
}
