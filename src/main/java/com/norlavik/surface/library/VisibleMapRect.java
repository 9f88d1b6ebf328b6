package com.norlavik.surface.library;

/**
 * Map offset and zoom of the surface, to store and restore the visible part of the map.
 */
public class VisibleMapRect {
	public final float x;
	public final float y;
	public final float zoom;

	public VisibleMapRect(float x, float y, float zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}
}
