/*
 * Draws the user's position on the map as an accuracy circle, filled and then outlined. Over the
 * circle it draws a rotated arrow bitmap when oriented arrows are on and a heading is known, and a
 * plain point bitmap otherwise. Bitmaps and paints come from the painter configuration in
 * initialize, and the bitmaps are recycled in destroy. Nothing is drawn unless a floor is shown,
 * that floor is the one the library last selected, and the position is known.
 */
package com.norlavik.surface;

import static com.norlavik.library.util.UnitConverter.convertDpToPixel;
import static com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute;
import static com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.buildingDistanceToCanvasRelative;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.CanvasCoordinate;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserPositionOverlay implements IndoorsSurfaceOverlay {

	private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());
	
	public final boolean orientedArrow = false;

    /**
     * The reference to the bitmap for displaying the ring user position
     */
	private Bitmap navigationPoint;

    /**
     * The reference to the bitmap for displaying the user position when user has the navigation arrow active
     */
	private Bitmap navigationArrow;

	private final Matrix matrix = new Matrix();
	private final Paint userPositionPaint = new Paint();
	private final Paint largeCircleOutlinePaint = new Paint();
	private final Paint arrowPaint = new Paint();

	public UserPositionOverlay() {

	}

	@Override
	public void initialize(SurfacePainterConfiguration configuration) {
		navigationArrow = configuration.getNavigationArrow();
		navigationPoint = configuration.getNavigationPoint();
		configuration.getUserPositionCircleInlinePaintConfiguration().applyTo(userPositionPaint);
		configuration.getLargeCircleOutlinePaintConfiguration().applyTo(largeCircleOutlinePaint);
	}

	@Override
	public void paint(Canvas canvas, SurfaceState state) {
		// Float.MAX_VALUE in either coordinate marks an unknown position.
		if (state.currentFloor != null && state.lastFloorLevelSelectedByLibrary == state.currentFloor.getLevel()
				&& state.userPositionX != Float.MAX_VALUE && state.userPositionY != Float.MAX_VALUE) {
            CanvasCoordinate positionInCanvas = buildingCoordinateToCanvasAbsolute(state, state.userPositionX, state.userPositionY);
			// The radius is the accuracy converted from building distance to canvas pixels, so the
			// circle scales with the zoom.
			float userPositionCircleRadius = buildingDistanceToCanvasRelative(state, state.accuracy);
			final float circleRadius = convertDpToPixel(20.0F);
			// Both bitmaps use this factor, which is taken from the point bitmap's width. If
			// convertDpToPixel returns 40 and the point is 80 px wide, the scale is 0.5 and the
			// point is drawn 40 px wide.
			final float scale = circleRadius / navigationPoint.getWidth();

			canvas.drawCircle(positionInCanvas.x, positionInCanvas.y, userPositionCircleRadius, userPositionPaint);
			canvas.drawCircle(positionInCanvas.x, positionInCanvas.y, userPositionCircleRadius, largeCircleOutlinePaint);

			// A NaN or Float.MAX_VALUE heading means no orientation, and the plain point is drawn
			// instead.
			if (state.orientedNaviArrow && !Float.isNaN(state.userOrientationDegrees) && Float.MAX_VALUE != state.userOrientationDegrees) {
				// Arrow rotated to the user's orientation
				matrix.reset();
				// Pre-operations act on the bitmap in reverse order: shift it so its centre is at
				// the origin, rotate about that centre, scale, then move it to the user's
				// position. In any other order the arrow would rotate around a corner or the
				// offset would be scaled.
				matrix.preTranslate(positionInCanvas.x, positionInCanvas.y);
				matrix.preScale(scale, scale);
				matrix.preRotate(state.userOrientationDegrees);
				matrix.preTranslate(-(navigationArrow.getWidth() / 2), -(navigationArrow.getHeight() / 2));
				canvas.drawBitmap(navigationArrow, matrix, null);
			} else {
				// No direction
				matrix.reset();
				matrix.preTranslate(positionInCanvas.x, positionInCanvas.y);
				matrix.preScale(scale, scale);
				// Same centring as the arrow, without rotation.
				matrix.preTranslate(-(navigationPoint.getWidth() / 2), -(navigationPoint.getHeight() / 2));
				canvas.drawBitmap(navigationPoint, matrix, null);
			}
		}
	}

	@Override
	public void destroy() {
		// Both bitmaps are unusable after this, so paint must not run again.
		navigationArrow.recycle();
		navigationPoint.recycle();
	}
}
