/*
 * Draws the current route on the map canvas. initialize takes the marker bitmaps and line paint
 * from the painter configuration, paint walks pairs of neighbouring path points on every frame,
 * and destroy recycles the bitmaps. A segment with both ends on the shown floor becomes a line,
 * and a segment leaving the shown floor gets an up or down arrow at its point on this floor. The
 * first and last points get start and end markers when they lie on the shown floor. Marker sizes
 * are divided by the tiles' mm per pixel and multiplied by the zoom factor, so markers grow and
 * shrink with the map.
 */
package com.norlavik.surface;

import static com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.CanvasCoordinate;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.util.List;

public class RoutingOverlay implements IndoorsSurfaceOverlay {

    /**
     * The reference to the bitmap for displaying the routing start symbol
     */
	private Bitmap startBitmap;

    /**
     * The reference to the bitmap for displaying the routing end symbol
     */
	private Bitmap endBitmap;

    /**
     * The reference to the bitmap of the down arrow shown where the route changes floors
     */
	private Bitmap downBitmap;

    /**
     * The reference to the bitmap of the up arrow shown where the route changes floors
     */
	private Bitmap upBitmap;

	/**
	 * Marker height in millimetres, since it is divided by mm per pixel. With 10 mm per pixel and
	 * zoom 1, start and end markers are 200 px tall and floor-change arrows are two thirds of
	 * that, about 133 px.
	 */
	private final int markerSize = 2000;
	private final Paint routePaint = new Paint();
	private Matrix transformMatrix = new Matrix();

	public RoutingOverlay() {
	}

	@Override
	public void initialize(SurfacePainterConfiguration configuration) {
		startBitmap = configuration.getRoutingStart();
		endBitmap = configuration.getRoutingEnd();
		downBitmap = configuration.getRoutingDown();
		upBitmap = configuration.getRoutingUp();
		configuration.getRoutingPathPaintConfiguration().applyTo(routePaint);
	}

	@Override
	public void paint(Canvas canvas, SurfaceState state) {
		// A null path means there is no route. A path with fewer than two points never enters the
		// loop, so nothing is drawn, not even a marker.
		List<com.norlavik.shared.Coordinate> path = state.getRoutingPath();
		if (path != null) {

			// Each pass handles the pair at i-1 and i, and `to` is the earlier point of the two.
			for (int i = 1; i < path.size(); i++) {
				Coordinate to = path.get(i - 1);
				Coordinate from = path.get(i);
				int currentFloorLevel = state.currentFloor.getLevel();
				if (currentFloorLevel == from.z && currentFloorLevel == to.z) {
					CanvasCoordinate fromInCanvas = buildingCoordinateToCanvasAbsolute(state, from);
					CanvasCoordinate toInCanvas = buildingCoordinateToCanvasAbsolute(state, to);
					canvas.drawLine(toInCanvas.x, toInCanvas.y, fromInCanvas.x, fromInCanvas.y, routePaint);
				} else if (currentFloorLevel != from.z && currentFloorLevel == to.z && upBitmap != null && downBitmap != null) {
					// Reached only when the point at i-1 is on the shown floor and the point at i
					// is not. So from.z and to.z differ, and the null choice in drawBitmap below
					// is never taken.
					CanvasCoordinate markerPosition = buildingCoordinateToCanvasAbsolute(state, to);
					float height = (float) ((markerSize * 2 / 3.0) / state.currentTiles.getMmPerPixel() * state.mapZoomFactor);
					float width = height * ((float) upBitmap.getWidth() / upBitmap.getHeight());
					// The arrow is centred on the point, unlike the start and end markers, which
					// stand above theirs.
					RectF target = new RectF(markerPosition.x - width / 2, markerPosition.y - height / 2,
							markerPosition.x + width / 2, markerPosition.y + height / 2);
					// The up arrow is used when the next point lies on a higher level than this
					// floor's point, the down arrow when it lies lower.
					canvas.drawBitmap(from.z > to.z ? upBitmap : from.z < to.z ? downBitmap : null, null, target, null);
				}
				// For a two-point path, i is both 1 and path.size()-1 in the same pass, so both
				// markers are handled then.
				if (startBitmap != null && endBitmap != null && (i == 1 || i == path.size() - 1)) {
					CanvasCoordinate markerPosition = buildingCoordinateToCanvasAbsolute(state, path.get(i == 1 ? 0 : path.size() - 1));
					float height = (float) (markerSize / state.currentTiles.getMmPerPixel() * state.mapZoomFactor);
					float width = height * ((float) startBitmap.getWidth() / startBitmap.getHeight());
					// The rectangle's bottom edge sits on the point. Its width keeps the start
					// bitmap's aspect ratio and is reused for the end marker.
					RectF target = new RectF(markerPosition.x - width / 2, markerPosition.y - height, markerPosition.x + width / 2, markerPosition.y);
					// start marker
					if (state.currentFloor.getLevel() == path.get(0).z && i == 1 && startBitmap != null) {
						canvas.drawBitmap(startBitmap, null, target, null);
					}
					// end marker
					if (state.currentFloor.getLevel() == state.getRoutingPath().get(path.size() - 1).z && i == path.size() - 1 && endBitmap != null) {
						CanvasCoordinate endPosition = buildingCoordinateToCanvasAbsolute(state, path.get(path.size() - 1));
						canvas.drawBitmap(endBitmap, null, new RectF(endPosition.x - width / 2, endPosition.y - height, endPosition.x + width / 2, endPosition.y), null);
					}
				}
			}
		}
	}

	@Override
	public void destroy() {
		// Recycled bitmaps can no longer be drawn, so paint must not run on this overlay after
		// destroy.
		startBitmap.recycle();
		endBitmap.recycle();
		if (upBitmap != null) upBitmap.recycle();
		if (downBitmap != null) downBitmap.recycle();
	}
}
