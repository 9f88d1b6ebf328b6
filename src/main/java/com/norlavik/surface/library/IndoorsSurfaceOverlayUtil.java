package com.norlavik.surface.library;

import com.norlavik.shared.Coordinate;

/**
 * Converts building millimetres into canvas pixels for the current tiles, zoom and map offset. This
 * is the inverse of the surface's screen-to-coordinate mapping.
 */
public class IndoorsSurfaceOverlayUtil {

	/**
	 * A point on the canvas in pixels.
	 */
	public static class CanvasCoordinate {
		public float x;
		public float y;
	}

	public static CanvasCoordinate buildingCoordinateToCanvasAbsolute(SurfaceState state, Coordinate coordinate) {
		return buildingCoordinateToCanvasAbsolute(state, coordinate.x, coordinate.y);
	}

	/**
	 * Example: 1000 mm on 10 mm/px tiles at zoom 2 with the map at x 100 gives canvas x 300.
	 */
	public static CanvasCoordinate buildingCoordinateToCanvasAbsolute(SurfaceState state, float x, float y) {
		CanvasCoordinate canvasCoordinate = new CanvasCoordinate();
		canvasCoordinate.x = buildingDistanceToCanvasRelative(state, x) + state.getMapX();
		canvasCoordinate.y = buildingDistanceToCanvasRelative(state, y) + state.getMapY();
		return canvasCoordinate;
	}

	/**
	 * A length in millimetres as canvas pixels, e.g. 1000 mm on 10 mm/px tiles at zoom 2 is 200 px.
	 */
	public static float buildingDistanceToCanvasRelative(SurfaceState state, float millimetres) {
		return (float) (millimetres / (state.currentTiles.getMmPerPixel() / state.mapZoomFactor));
	}
}
