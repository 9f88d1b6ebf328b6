package com.norlavik.surface.library;

import android.graphics.Canvas;

/**
 * A layer of the surface. Layers are painted in the order they were added, each on top of the
 * ones before.
 */
public interface IndoorsSurfaceOverlay {

	/**
	 * Called once when the layer is added, with the surface's paints and bitmaps.
	 */
	void initialize(SurfacePainterConfiguration configuration);

	/**
	 * Paints the layer for a snapshot of the surface state.
	 */
	void paint(Canvas canvas, SurfaceState state);

	/**
	 * Called when the layer is removed.
	 */
	void destroy();
}
