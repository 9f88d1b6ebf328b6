package de.rennemex.mlfbase.features.indoors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

/**
 * Draws a bitmap at one building coordinate on the indoors surface, with its bottom centre on that
 * point.
 */
public class OsagIndoorsSurfaceOverlay implements IndoorsSurfaceOverlay {

	private Coordinate end = null;
	private Paint paint;

	private Bitmap bm;

	public OsagIndoorsSurfaceOverlay(Coordinate end, Bitmap bm) {
		this.end = end;
		this.bm = bm;
	}

	@Override
	public void initialize(SurfacePainterConfiguration config) {
		paint = new Paint();
	}

	@Override
	public void paint(Canvas canvas, SurfaceState state) {

		// only paint when the floor selected by the library is the current floor
		if (state.currentFloor != null && state.lastFloorLevelSelectedByLibrary == state.currentFloor.getLevel()) {
			if (bm != null && end != null) {

				IndoorsSurfaceOverlayUtil.CanvasCoordinate currentPosition = IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state,
						end.x, end.y);

				// bitmap painten und objekt mittig anordnen.
				// 1/2 bitmap Breite, um das bild Horizontal mittig anzuordnen
				// bitmap height um das bild von unten nach oben anzuordnen sodass das ende unten liegt

				int xOffset, yOffset;

				// For a 40×60 bitmap at canvas point (200,300), it is drawn from (180,240), so its
				// bottom middle meets the target.
				xOffset = bm.getWidth() / 2;
				yOffset = bm.getHeight();

				canvas.drawBitmap(bm, currentPosition.x - xOffset, currentPosition.y - yOffset, paint);


			}
		}


	}

	@Override
	public void destroy() {
		// After this, paint draws nothing because the bitmap is null.
		bm = null;
	}



}
