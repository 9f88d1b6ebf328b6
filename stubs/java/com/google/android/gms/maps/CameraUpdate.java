// Stand-in for Google Play services maps' CameraUpdate: turns the current camera into a new one
// for a map of the given size in pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
