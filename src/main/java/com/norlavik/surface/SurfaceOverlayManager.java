/*
 * Holds the ordered list of map overlays and drives them. Adding an overlay initializes it with
 * the shared painter configuration, and removing one destroys it. paint hands every overlay a copy
 * of the surface state in insertion order, so later overlays draw over earlier ones.
 * onSurfaceSizeChanged updates the shared state under the state's own monitor to keep the map
 * centred after a resize, then asks the surface to repaint.
 */
package com.norlavik.surface;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlavik.surface.library.IndoorsSurface;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurfaceOverlayManager {

	private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());
    private final Object lock = new Object();

    private final SurfaceState state;
	private final List<IndoorsSurfaceOverlay> overlays;
	
	public final int defaultSize = 500;
	private IndoorsSurface surface;
    private final Paint solidFillPaint = new Paint();
    private final Paint blackFillPaint = new Paint();

	private SurfacePainterConfiguration configuration;

	public SurfaceOverlayManager(IndoorsSurface surface, SurfaceState state, SurfacePainterConfiguration configuration) {
		this.surface = surface;
		this.state = state;
		this.configuration = configuration;
		overlays = new LinkedList<>();
		configuration.getSolidFillPaintConfiguration().applyTo(solidFillPaint);
		configuration.getBlackFillPaintConfiguration().applyTo(blackFillPaint);
	}

	/**
	 * LinkedList.add always returns true, so initialize runs on every call. Adding the same
	 * overlay twice initializes it twice and paints it twice per frame.
	 */
	public synchronized boolean addOverlay(IndoorsSurfaceOverlay overlay) {
		boolean result = overlays.add(overlay);
		if (result)
			overlay.initialize(configuration);
		return result;
	}

	/**
	 * Only the first occurrence is removed, and destroy runs only if it was found. Removing an
	 * overlay that is not in the list returns false and does nothing else.
	 */
	public synchronized boolean removeOverlay(IndoorsSurfaceOverlay overlay) {
		boolean result = overlays.remove(overlay);
        if (result)
		    overlay.destroy();
		return result;
	}

	public void paint(Canvas canvas) {
        // Overlays paint from a snapshot taken before locking, so state changes made during a
        // frame do not reach them mid-paint.
        SurfaceState state = this.state.getCopy();
        synchronized (lock) {
            if (canvas == null) {
                logger.error("Canvas not ready for painting!");
            } else {
                paintOverlays(canvas, state);
            }
        }
	}

	/**
	 * Synchronized on this, the same monitor used by addOverlay and removeOverlay, so the list
	 * cannot change while it is being iterated.
	 */
	public synchronized void paintOverlays(Canvas canvas, SurfaceState state) {
		for (IndoorsSurfaceOverlay overlay : overlays) {
			overlay.paint(canvas, state);
		}
	}

	/**
	 * Called when the size of the surface changes
	 *
	 * @param width The surface's new width
	 * @param height The surfaces new height 
	 */
	public void onSurfaceSizeChanged(int width, int height) {
		// Keep the center of the map at the center
		if (state != null) {
			synchronized (state) {
				// Half of the size change is taken off the map position so the centre stays put.
				// Shrinking from 1000 to 800 px wide gives 100, and mapX drops by 100. This needs
				// the old surfaceWidth, so it must run before the fields are overwritten.
				int xCompensation = (state.surfaceWidth - width) / 2;
				int yCompensation = (state.surfaceHeight - height) / 2;
				state.setMapXY(state.getMapX() - xCompensation, state.getMapY() - yCompensation);
				state.surfaceWidth = width;
				state.surfaceHeight = height;
				
				// If current background size is not fitting
				if (state.currentTiles != null) {
					// Only when tiles are loaded is there a background to refit and bounds to
					// clamp the position against.
					state.selectFittingBackground();
	
					// Adjust position after zoom, to stay inside bounds
					state.adjustMapPosition();
				}
	
				// Update status on overview mode
				state.setMapOverView(state.overviewMode);
			}
			// Runs after the state monitor is released.
			surface.updatePainter();
		}
	}	
}
