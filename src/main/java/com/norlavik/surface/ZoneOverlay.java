/*
 * Fills, outlines and labels the zone polygons on the shown floor. initialize copies the paints
 * and the frame and name pixel sizes from the painter configuration. paint chooses either all
 * zones or the temporary and then the permanent highlights. Each zone on the current floor becomes
 * a closed canvas path, with its name centred on the average of its vertices. Stroke width and
 * text size are reset from the stored sizes on every paint, so they follow the zoom without
 * compounding.
 */
package com.norlavik.surface;

import static com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute;
import static com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.buildingDistanceToCanvasRelative;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.CanvasCoordinate;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfacePainterConfiguration.PaintConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.util.Collection;
import java.util.List;

public class ZoneOverlay implements IndoorsSurfaceOverlay {

	private final Paint zoneInnerPaint = new Paint();
    private final Paint zoneFramePaint = new Paint();
    private final Paint zoneNamePaint = new Paint();

	/**
	 * Base sizes read once in initialize. The paints are resized from these values each frame.
	 */
	public int zoneFrameStrokeWidth;
	public int zoneNameTextSize;

	@Override
	public void initialize(SurfacePainterConfiguration configuration) {
		configuration.getZonePaintInnerPaintConfiguration().applyTo(zoneInnerPaint);
		PaintConfiguration framePaintConfiguration = configuration.getZonePaintFramePaintConfiguration();
		framePaintConfiguration.applyTo(zoneFramePaint);
		zoneFrameStrokeWidth = framePaintConfiguration.getDimensionPixelSize();
		PaintConfiguration namePaintConfiguration = configuration.getZoneNamePaintConfiguration();
		namePaintConfiguration.applyTo(zoneNamePaint);
		zoneNameTextSize = namePaintConfiguration.getDimensionPixelSize();
	}

	@Override
	public void paint(Canvas canvas, SurfaceState state) {
        if (state.paintAllZones) {
            paintZones(canvas, state, state.zones);
        } else {
            // Temporary highlights are drawn first, so permanent ones paint over them. A zone in
            // both lists is drawn twice.
            if (state.tempHighlightedZones != null && state.tempHighlightedZones.size() > 0) {
                // Paint temp highlighted zones
                paintZones(canvas, state, state.tempHighlightedZones);
            }

            if (state.permHighlightedZones != null && state.permHighlightedZones.size() > 0) {
                // Paint perm highlighted zones
                paintZones(canvas, state, state.permHighlightedZones);
            }
        }
	}

    private void paintZones(Canvas canvas, SurfaceState state, Collection<Zone> zones) {
        for (Zone zone : zones) {
            paintZone(canvas, state, zone);
        }
    }


    /**
     * Needs state.currentFloor to be set. Zones on other levels are skipped.
     */
    private void paintZone(Canvas canvas, SurfaceState state, Zone zone){
        // skip zones not on current level
        if (zone.getFloorLevel() == state.currentFloor.getLevel()) {
            Path polygonPath = new Path();
            // The zone needs at least one point, since index 0 is read without a check.
            List<Coordinate> zonePoints = zone.getZonePoints();
            // Set first point
            CanvasCoordinate startPointInCoords = buildingCoordinateToCanvasAbsolute(state, zonePoints.get(0));
            // These sums feed the vertex average used to place the label, which is not the area
            // centroid. A rectangle (0,0),(100,0),(100,50),(0,50) gives (50,25).
            float xSum = startPointInCoords.x;
            float ySum = startPointInCoords.y;
            polygonPath.moveTo(startPointInCoords.x, startPointInCoords.y);

            // Set all the other points
            for (int i = 1; i < zonePoints.size(); i++) {
                CanvasCoordinate pointInCoords = buildingCoordinateToCanvasAbsolute(state, zonePoints.get(i));
                polygonPath.lineTo(pointInCoords.x, pointInCoords.y);

                xSum += pointInCoords.x;
                ySum += pointInCoords.y;
            }

            // Closes the polygon with a segment from the final vertex back to the start point.
            polygonPath.close();
            float averageX = xSum / zonePoints.size();
            float averageY = ySum / zonePoints.size();

            // Paint the polygon interior
            canvas.drawPath(polygonPath, zoneInnerPaint);

            // Use scaling only for linear units
            zoneFramePaint.setStrokeWidth(buildingDistanceToCanvasRelative(state, zoneFrameStrokeWidth));

            // Paint outline of the path
            canvas.drawPath(polygonPath, zoneFramePaint);

            // Text size is zoneNameTextSize times the zoom, divided by mm per pixel. For example,
            // 30 at zoom 2 with 10 mm per pixel gives 6.
            Rect textBounds = new Rect();
            // Scale zone name text size
            zoneNamePaint.setTextSize((float) (zoneNameTextSize * state.mapZoomFactor / state.currentTiles.getMmPerPixel()));

            zoneNamePaint.getTextBounds(zone.getName(), 0, zone.getName().length(), textBounds);
            // Subtracting the bounds' centre places the middle of the text, not its baseline
            // start, on the average point.
            canvas.drawText(zone.getName(), averageX - textBounds.centerX(), averageY - textBounds.centerY(), zoneNamePaint);
        }
    }

	/**
	 * The overlay holds only paints, so there is nothing to release.
	 */
	@Override
	public void destroy() {

	}
}
