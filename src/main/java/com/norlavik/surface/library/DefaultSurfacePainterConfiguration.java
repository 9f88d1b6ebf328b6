/*
 * Builds a SurfacePainterConfiguration from a few fixed colours: the position colour for route and
 * position, the zone colour for zones, and black, white, grey and red for the rest.
 * getConfiguration fills the paint slots through the paint helper, which turns on anti-aliasing
 * for each one. It then draws the two marker bitmaps with drawMarker. No state is kept between
 * calls.
 */
package com.norlavik.surface.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.norlavik.surface.library.SurfacePainterConfiguration.PaintConfiguration;

/**
 * The default look of the surface: every paint the overlays use, and a drawn position point and
 * heading arrow. Zone frame width and zone name size are given in building millimetres.
 */
public class DefaultSurfacePainterConfiguration {

	private static final int POSITION_COLOR = Color.rgb(0, 122, 204);
	private static final int ZONE_COLOR = Color.rgb(230, 126, 34);
	private static final int MARKER_SIZE = 64;

	/**
	 * Returns a new configuration on every call, so a caller may change it, e.g. the route colour.
	 */
	public static SurfacePainterConfiguration getConfiguration() {
		SurfacePainterConfiguration configuration = new SurfacePainterConfiguration();
		// Round caps and joins keep the route's 8 px stroke smooth at its ends and bends.
		PaintConfiguration routingPath = paint(POSITION_COLOR, Paint.Style.STROKE, 8f);
		routingPath.setStrokeCap(Paint.Cap.ROUND);
		routingPath.setStrokeJoin(Paint.Join.ROUND);
		configuration.setRoutingPathPaintConfiguration(routingPath);
		configuration.setSolidFillPaintConfiguration(paint(Color.WHITE, Paint.Style.FILL, null));
		configuration.setSolidRedFillPaintConfiguration(paint(Color.RED, Paint.Style.FILL, null));
		configuration.setBlackFillPaintConfiguration(paint(Color.BLACK, Paint.Style.FILL, null));
		configuration.setNoTilePaintConfiguration(paint(Color.rgb(235, 235, 235), Paint.Style.FILL, null));
		PaintConfiguration debugText = paint(Color.BLACK, Paint.Style.FILL, null);
		debugText.setTextSize(24f);
		configuration.setDebugTextPaintConfiguration(debugText);
		// An alpha of 48 out of 255 makes the user position circle's fill about 19 % opaque, so
		// the map shows through it.
		configuration.setUserPositionCircleInlinePaintConfiguration(paint(Color.argb(48, 0, 122, 204), Paint.Style.FILL, null));
		configuration.setLargeCircleOutlinePaintConfiguration(paint(POSITION_COLOR, Paint.Style.STROKE, 2f));
		configuration.setZonePaintInnerPaintConfiguration(paint(Color.argb(64, 230, 126, 34), Paint.Style.FILL, null));
		PaintConfiguration zoneFrame = paint(ZONE_COLOR, Paint.Style.STROKE, null);
		// The stroke width passed above is null, so this dimension is the only width the frame is
		// given.
		zoneFrame.setDimensionPixelSize(100);
		configuration.setZonePaintFramePaintConfiguration(zoneFrame);
		PaintConfiguration zoneName = paint(Color.rgb(51, 51, 51), Paint.Style.FILL, null);
		zoneName.setDimensionPixelSize(600);
		configuration.setZoneNamePaintConfiguration(zoneName);

		configuration.setNavigationPoint(drawMarker(false));
		configuration.setNavigationArrow(drawMarker(true));
		return configuration;
	}

	private static PaintConfiguration paint(int color, Paint.Style style, Float strokeWidth) {
		PaintConfiguration configuration = new PaintConfiguration();
		configuration.setColor(color);
		configuration.setStyle(style);
		configuration.setAntiAlias(true);
		// A null strokeWidth is passed on as it is, for fill paints that need no width.
		configuration.setStrokeWidth(strokeWidth);
		return configuration;
	}

	/**
	 * A white-rimmed dot, or an arrow pointing up (heading 0) on the same dot.
	 */
	private static Bitmap drawMarker(boolean arrow) {
		Bitmap bitmap = Bitmap.createBitmap(MARKER_SIZE, MARKER_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With MARKER_SIZE 64 the centre is 32, so the white rim has radius 19.2 and the inner dot
		// 14.4, which leaves a 4.8 px white ring.
		float center = MARKER_SIZE / 2f;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(center, center, center * 0.6f, paint);
		paint.setColor(POSITION_COLOR);
		canvas.drawCircle(center, center, center * 0.45f, paint);
		if (arrow) {
			Path path = new Path();
			// The triangle's tip is on the bitmap's top edge. Its base is 25.6 px wide and lies at
			// y 17.6, which is exactly the dot's top edge at 32 − 14.4.
			path.moveTo(center, 0);
			path.lineTo(center + center * 0.4f, center * 0.55f);
			path.lineTo(center - center * 0.4f, center * 0.55f);
			path.close();
			canvas.drawPath(path, paint);
		}
		return bitmap;
	}
}
