/*
 * initialize copies two configured paints once. paint reads only the SurfaceState it is given and
 * draws nothing unless debug is on and both a floor and a tile set are known. destroy has nothing
 * to release, because the layer holds no resources beyond its two paints.
 */
package com.norlavik.surface;

import static com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.CanvasCoordinate;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

/**
 * Debug labels, painted only in debug mode: the locator's position candidates on the shown floor as
 * red dots with their score, and the floor, zoom and tile resolution in the top left corner.
 */
public class LabelPainterLayer implements IndoorsSurfaceOverlay {

	private static final float CANDIDATE_RADIUS = 6f;
	private final Paint candidatePaint = new Paint();
	private final Paint textPaint = new Paint();

	@Override
	public void initialize(SurfacePainterConfiguration configuration) {
		configuration.getSolidRedFillPaintConfiguration().applyTo(candidatePaint);
		configuration.getDebugTextPaintConfiguration().applyTo(textPaint);
	}

	@Override
	public void paint(Canvas canvas, SurfaceState state) {
		// Both values are needed below: the floor for the level filter and the tiles for the
		// canvas conversion, which divides by the tiles' millimetres per pixel.
		if (!state.debugEnabled || state.currentFloor == null || state.currentTiles == null) {
			return;
		}
		for (Coordinate candidate : state.debugCoordinates) {
			if (candidate.z == state.currentFloor.getLevel()) {
				CanvasCoordinate point = buildingCoordinateToCanvasAbsolute(state, candidate);
				canvas.drawCircle(point.x, point.y, CANDIDATE_RADIUS, candidatePaint);
				// The score label starts one radius right of the dot's centre, so with radius 6 it
				// begins at the dot's right edge, on the baseline through the centre.
				canvas.drawText(String.format("%.2f", candidate.score), point.x + CANDIDATE_RADIUS, point.y, textPaint);
			}
		}
		canvas.drawText(String.format("floor %d  zoom %.2f  %.1f mm/px", state.currentFloor.getLevel(), state.mapZoomFactor,
				state.currentTiles.getMmPerPixel()), 10, textPaint.getTextSize() + 10, textPaint);
	}

	@Override
	public void destroy() {
	}
}
