/*
 * Renders an indoor map as an Android View by handing each draw to a layered overlay manager, and
 * turns touch input into panning, zooming and click callbacks by changing the shared SurfaceState
 * and asking for a redraw. Touches take two paths: TouchHandler, the touch listener, times presses
 * for the click and long-click listeners, then returns false so onTouchEvent still feeds the scale
 * and gesture detectors. Animated zooms, scrolls and flings run on background threads that lock
 * the Scroller, so they run one after another, and they redraw through postInvalidate. Screen
 * points map to coordinates by subtracting the map offset, dividing by the zoom factor and
 * multiplying by the tiles' mm-per-pixel.
 */
package com.norlavik.surface.library;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.LabelPainterLayer;
import com.norlavik.surface.RoutingOverlay;
import com.norlavik.surface.SurfaceOverlayManager;
import com.norlavik.surface.TilePainter;
import com.norlavik.surface.UserPositionOverlay;
import com.norlavik.surface.ZoneOverlay;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IndoorsSurface extends View {
	
	/**
	 * The anonymous subclass's enclosing class is IndoorsSurface, so the logger takes this class's
	 * name without a class literal.
	 */
	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	public final SurfaceState surfaceState;
	
	/**
	 * Set only when the constructor receives a non-null callback, and checked before every call to
	 * interactionCallback.
	 */
	private boolean hasInteractionCallback = false;	
	private IndoorsSurfaceInteractionCallback interactionCallback;
	
	private final Scroller scroller;
	/**
	 * Only scrollToPositionAnimated assigns this; the position listener checks isAlive so it does
	 * not start a second recentering while one is running.
	 */
	public Thread scrollThread; // just used to check whether scroll is running
	
	private SurfaceOverlayManager surfacePainter;
	
	private final TilePainter tileLoader;
	
	/**
	 * Copy-on-write lists let destroySurface remove entries while iterating, because each loop
	 * walks a snapshot.
	 */
	private List<OnSurfaceClickListener> clickListeners = new CopyOnWriteArrayList<IndoorsSurface.OnSurfaceClickListener>();
	private List<OnSurfaceLongClickListener> longClickListeners = new CopyOnWriteArrayList<IndoorsSurface.OnSurfaceLongClickListener>();
	
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	
	/**
	 * Passes a null cache path, which makes the other constructor use the TilePainter constructor
	 * without a cache directory.
	 */
	public IndoorsSurface(Context context, SurfaceState surfaceState, SurfacePainterConfiguration painterConfiguration, IndoorsSurfaceInteractionCallback interactionCallback) {
		this(context, surfaceState, painterConfiguration, interactionCallback, null);
	}
	
	public IndoorsSurface(Context context, SurfaceState surfaceState, SurfacePainterConfiguration painterConfiguration, IndoorsSurfaceInteractionCallback interactionCallback, File sdCardTileCachePath) {
		super(context);
		
		scroller = new Scroller(context);
		
		this.surfaceState = surfaceState;
		if (interactionCallback != null) {
			hasInteractionCallback = true;
			this.interactionCallback = interactionCallback;
		}
		
		// TouchHandler always returns false, so View still calls onTouchEvent and the gesture
		// detectors see every event.
		setOnTouchListener(new TouchHandler());
		setClickable(true);
		
		
		surfacePainter = new SurfaceOverlayManager(this, surfaceState, painterConfiguration);
		
		if (sdCardTileCachePath != null) {
			this.tileLoader =  new TilePainter(this, surfaceState, sdCardTileCachePath);
		} else {
			this.tileLoader =  new TilePainter(this, surfaceState);
		}
		
		// The tile painter is also kept in a field so onDetachedFromWindow can close it.
		surfacePainter.addOverlay(tileLoader);
		surfacePainter.addOverlay(new ZoneOverlay());
		surfacePainter.addOverlay(new RoutingOverlay());
		surfacePainter.addOverlay(new LabelPainterLayer());
		surfacePainter.addOverlay(new UserPositionOverlay());
		
		gestureDetector = new GestureDetector(context, new GestureHandler());
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleHandler());

		surfaceState.registerMapPositionListener(new SurfaceState.MapPositionListener() {
			@Override
			public void positionUpdate(SurfaceState surfaceState) {
				// Recenters on each position update only while the view is locked on the user and
				// no animated scroll thread is alive.
				if (surfaceState.lockOnUserPosition && (scrollThread == null || !scrollThread.isAlive())) {
					checkUserPositionVisible();
				}
			}
		});

		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshPainter();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// A failed close is only printed; detaching still completes.
			tileLoader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (surfacePainter != null)
			surfacePainter.onSurfaceSizeChanged(right - left, bottom - top);
	}
	
	@Override 
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		surfacePainter.paint(c);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.surfaceState == null) {
			return super.onTouchEvent(ev);
		}
		
		try {
			// The scale detector sees every event, but the gesture detector is skipped during a
			// pinch so two fingers are not also read as a scroll, fling or double tap.
			scaleGestureDetector.onTouchEvent(ev);
			
			if (!scaleGestureDetector.isInProgress())
				gestureDetector.onTouchEvent(ev);
			
		} catch (IllegalArgumentException e) {
			// invalid pointer data from the detectors is ignored
		}
	
		return super.onTouchEvent(ev);
	}
	
	/**
	 * zoom into surface
	 */
	public void zoomIn() {
		zoomAtCenter(2.0f);
	}
	
	/**
	 * zoom out of surface
	 */
	public void zoomOut() {
		zoomAtCenter(0.5f);
	}
	
	/**
	 * zoom at center of screen
	 * 
	 * @param deltaZoomFactor
	 */
	private void zoomAtCenter(float deltaZoomFactor) {
		zoomToPosition(getWidth() / 2, getHeight() / 2, deltaZoomFactor);
	}

	/**
	 * zoom at specific touch position
	 * 
	 * @param xTouch
	 * @param yTouch
	 * @param deltaZoomFactor
	 */
	public void zoomToPosition(float xTouch, float yTouch, float deltaZoomFactor) {
		if (surfaceState.overviewMode) {
			return;
		}
		
		// Clamps the target zoom to the allowed range: at zoom 3 with a maximum of 4, a factor of
		// 2 gives 4. If the zoom is already 4, the clamped value equals the current one and
		// nothing animates.
		float newZoomFactor = Math.min(Math.max(surfaceState.mapZoomFactor * deltaZoomFactor, surfaceState.mapZoomFactorMinimum), surfaceState.mapZoomFactorMaximum); 
		if (newZoomFactor == surfaceState.mapZoomFactor) { 
			//zoom limit reached
			return;
		}

		// Fifty steps; the offsets carry the touched point toward the screen center, so on a 1000
		// px wide view a touch at x 200 gives offsetX 300, or 6 px per step.
		final float steps = 50;
		final float ratio = newZoomFactor / surfaceState.mapZoomFactor;
		final float offsetX = - xTouch + getWidth() / 2;
		final float offsetY = - yTouch + getHeight() / 2;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {			
				// The fiftieth root of the ratio, so fifty multiplications reach the target
				// exactly; a ratio of 2 gives a step of about 1.014.
				float step = (float) Math.pow(ratio, 1.0 / steps);
				float xoffsetPerStep = offsetX / steps;
				float yoffsetPerStep = offsetY / steps;
				
				// Holding the Scroller lock keeps this zoom from interleaving with scroll and
				// fling threads that take the same lock.
				synchronized (scroller) {				
					for (int i = 0; i < steps; ++i) {
						synchronized (surfaceState) {
							surfaceState.mapZoomFactor *= step;
							// Equivalent to center + (mapX - center) * step, so the screen center
							// stays fixed while scaling, and then the per-step offset is added.
							surfaceState.setMapXY(surfaceState.getMapX() + (getWidth() / 2 - surfaceState.getMapX()) * (1.0f - step) + xoffsetPerStep,
									surfaceState.getMapY() + (getHeight() / 2 - surfaceState.getMapY()) * (1.0f - step) + yoffsetPerStep);
						}
						updatePainter();
						try {
							// A 2 ms pause per step makes the zoom take at least about 100 ms.
							Thread.sleep(2);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
				}
				updatePainter();
				
				// The background and the boundary clamp are applied only once the final zoom is
				// reached.
				surfaceState.selectFittingBackground();
				surfaceState.adjustMapPosition();
			}
			
		}).start();
	}	
	
	public void updatePainter() {
		if (this.surfaceState == null) {
			return;
		}
		// postInvalidate can be called from the animation threads, not only from the UI thread.
		postInvalidate();
	}
		
	private void refreshPainter() {
		updatePainter();
	}
	
	/**
	 * Add layer on top of surface
	 * 
	 * @param overlay
	 * @return
	 */
	public boolean addOverlay(IndoorsSurfaceOverlay overlay) {
		return surfacePainter.addOverlay(overlay);
	}
	
	/**
	 * Remove layer from surface
	 * 
	 * @param overlay
	 * @return
	 */
	public boolean removeOverlay(IndoorsSurfaceOverlay overlay) {
		return surfacePainter.removeOverlay(overlay);
	}


	public void destroySurface() {
		for (OnSurfaceClickListener listener: clickListeners) {
			removeOnSurfaceClickListener(listener);
		}
		for (OnSurfaceLongClickListener listener: longClickListeners) {
			removeOnSurfaceLongClickListener(listener);
		}
	}

	public interface OnSurfaceClickListener {
		public void onClick(Coordinate coordinate);
	}

	public void registerOnSurfaceClickListener(OnSurfaceClickListener listener) {
		// A listener that is already registered is not added a second time.
		if (!clickListeners.contains(listener)) {
			clickListeners.add(listener);
		}
	}

	public void removeOnSurfaceClickListener(OnSurfaceClickListener listener) {
		clickListeners.remove(listener);
	}

	public interface OnSurfaceLongClickListener {
		public void onLongClick(Coordinate coordinate);
	}

	public void registerOnSurfaceLongClickListener(OnSurfaceLongClickListener listener) {
		if (!longClickListeners.contains(listener)) {
			longClickListeners.add(listener);
		}
	}

	public void removeOnSurfaceLongClickListener(OnSurfaceLongClickListener listener) {
		longClickListeners.remove(listener);
	}

	private Coordinate screenToCoordinate(float screenX, float screenY) {
		synchronized (surfaceState) {
			// Example: screenX 300, mapX 100, zoom 2 and 10 mm per pixel give (200 / 2) * 10 =
			// 1000; the result is truncated to an int and takes the current floor's level.
			float xRelative = (screenX - surfaceState.getMapX()) / surfaceState.mapZoomFactor * (float) surfaceState.currentTiles.getMmPerPixel();
			float yRelative = (screenY - surfaceState.getMapY()) / surfaceState.mapZoomFactor * (float) surfaceState.currentTiles.getMmPerPixel();
			return new Coordinate((int) xRelative, (int) yRelative, surfaceState.currentFloor.getLevel());
		}
	}
	
	public void checkUserPositionVisible() {
		// Float.MAX_VALUE in either axis marks that no user position is known yet.
		if (surfaceState.userPositionX == Float.MAX_VALUE ||
				surfaceState.userPositionY == Float.MAX_VALUE) {
			return;
		}
		
		if (surfaceState.currentTiles == null) {
			return;
		}

		if (surfaceState.overviewMode) {
			return;
		}
		
		// Recenters only while the floor the library last selected is the one on screen.
		if (surfaceState.lastFloorLevelSelectedByLibrary != surfaceState.currentFloor.getLevel()) {
			return;
		}
		
		// Turns millimetres into screen pixels: 1000 mm at 10 mm per pixel and zoom 2 gives 200 px
		// plus mapX.
		float userPositionX = (float) (surfaceState.userPositionX / (surfaceState.currentTiles.getMmPerPixel() / surfaceState.mapZoomFactor) + surfaceState.getMapX());
		float userPositionY = (float) (surfaceState.userPositionY / (surfaceState.currentTiles.getMmPerPixel() / surfaceState.mapZoomFactor) + surfaceState.getMapY());
		boolean topMiss = userPositionY > 0 + getHeight() || userPositionY < 0;
		boolean leftMiss = userPositionX > 0 + getWidth() || userPositionX < 0;
		if (topMiss || leftMiss) {
			// Only the axis that misses is shifted, so the user lands at the center of that axis;
			// on a 1000 px wide view, userX 1200 moves mapX by -700.
			float newPositionX = leftMiss ? surfaceState.getMapX() + (getWidth() / 2 - userPositionX) : surfaceState.getMapX();
			float newPositionY = topMiss ? surfaceState.getMapY() + (getHeight() / 2 - userPositionY) : surfaceState.getMapY();
			scrollToPositionAnimated(newPositionX, newPositionY);
		}
	}

	public void scrollToPositionAnimated(final float x, final float y) {

		final int fromX = (int) surfaceState.getMapX();
		final int fromY = (int) surfaceState.getMapY();
		
		// Finishing the Scroller makes computeScrollOffset return false in a running scroll loop,
		// so that thread ends and releases the lock the new thread waits for.
		if (scroller != null) {
			// abort all scrolling that is still active
			scroller.forceFinished(true);
		}

		scrollThread = new Thread("SurfaceScrollThread") {

			@Override
			public void run() {
				synchronized (scroller) {
					// Scrolls over 200 ms from the current map origin; the distances are truncated
					// to ints.
					scroller.startScroll(fromX, fromY, (int) (x - fromX), (int) (y - fromY), 200);

					while ( scroller.computeScrollOffset()) {
						surfaceState.setMapXY(scroller.getCurrX(), scroller.getCurrY());

						// Each step is clamped back inside the boundaries, so the scroll can stop
						// short of its target.
						if (surfaceState.isOutOfBoundariesX()) {
							surfaceState.adjustMapPosition();
						}

						if (surfaceState.isOutOfBoundariesY()) {
							surfaceState.adjustMapPosition();
						}

						updatePainter();
						try {
							sleep(0L);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							break;
						}
					}
					
					// When locked on the user, the final position is checked again, which can
					// start another scroll.
					if (surfaceState.lockOnUserPosition) {
						checkUserPositionVisible();
					}
				}
			}
		};

		scrollThread.start();
	}
	
	public void moveTo(int x, int y, boolean animated) {
		// The input is scaled by 1000, divided by mm-per-pixel and multiplied by zoom; see
		// toPixelDistance.
		x = this.toPixelDistance(x);
		y = this.toPixelDistance(y);
		
		// The offset puts pixel (x, y) at the center, using the size stored in surfaceState rather
		// than getWidth and getHeight.
		ScrollOffset o = computeCenterOffset(x, y);
		
		if (animated) {
			scrollToPositionAnimated(o.offsetX, o.offsetY);
		} else {
			// Without animation the target goes straight to adjustMapPosition as ints.
			surfaceState.adjustMapPosition((int)o.offsetX, (int)o.offsetY);
		}
	}

	private class ScrollOffset {
		public float offsetX;
		public float offsetY;
	}
	
	private ScrollOffset computeCenterOffset(int x, int y) {
		int centerX = surfaceState.surfaceWidth / 2;
		int centerY = surfaceState.surfaceHeight / 2;
		
		ScrollOffset o = new ScrollOffset();
		o.offsetX = centerX - x;
		o.offsetY = centerY - y;
		return o;
	}
	
	public void moveBy(int x, int y, boolean animated) {
		if (animated) {
			// Moves relative to the current map origin rather than to an absolute point.
			scrollToPositionAnimated(toPixelDistance(x) + surfaceState.mapX, toPixelDistance(y) + surfaceState.mapY);
		} else {
			surfaceState.adjustMapPosition((int) (surfaceState.mapX + toPixelDistance(x)), (int)surfaceState.mapY + toPixelDistance(y));
		}
	}
	
	private int toPixelDistance(int distanceInMm) {
		// Example: 2 at 10 mm per pixel and zoom 1 gives 2 * 1000 / 10 * 1 = 200 px; it throws if
		// no tiles are loaded.
		return (int) (distanceInMm * 1000/ surfaceState.currentTiles.getMmPerPixel() * surfaceState.mapZoomFactor);
	}
	
	public SurfaceOverlayManager getSurfacePainter() {
		return surfacePainter;
	}
	
	public void scrollToZone(Zone zone) {
		surfaceState.autoSelect = false;
		// The floor is switched before the center is computed, so the zone center uses the current
		// tiles and zoom.
		surfaceState.setFloor(surfaceState.building.getFloorById(zone.getFloorId()));
		Point zoneCenter = computeZoneCenter(zone);
		// Shifts the map by the distance from the zone center to the screen center on both axes.
		float newPositionX = surfaceState.getMapX() + (getWidth() / 2 - zoneCenter.x);
		float mapY = surfaceState.getMapY();
		scrollToPositionAnimated(newPositionX, getHeight() / 2 - zoneCenter.y + mapY);
	}
	
	/**
	 * Average of the zone's points in screen coordinates
	 */
	private Point computeZoneCenter(Zone zone) {
		// Averages the zone points after converting them to screen pixels; for an empty list 0/0
		// gives NaN, which casts to 0, so the result is (0, 0).
		List zonePoints = zone.getZonePoints();
		float sumY = 0.0f;
		float sumX = 0.0f;
		for (int i = 0; i < zonePoints.size(); i++) {
			float screenX = (float) (((Coordinate) zonePoints.get(i)).x / (surfaceState.currentTiles.getMmPerPixel() / surfaceState.mapZoomFactor) + surfaceState.getMapX());
			float screenY = (float) (((Coordinate) zonePoints.get(i)).y / (surfaceState.currentTiles.getMmPerPixel() / surfaceState.mapZoomFactor) + surfaceState.getMapY());
			sumX += screenX;
			sumY += screenY;
		}
		float centerX = sumX / zonePoints.size();
		float centerY = sumY / zonePoints.size();
		return new Point((int) centerX, (int) centerY);
	}
	
	/*
	 * INNER CLASSES
	 * 
	 */
		
	/**
	 * Resolve touches
	 * 
	 */
	private class TouchHandler implements OnTouchListener {
		
		/**
		 * 10 dp rounded to pixels: at density 2, 20.5 truncates to 20 px.
		 */
		private final int touchSlop = (int) (10 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
		
		/**
		 * The Handler binds to the looper of the thread that builds the view, so the long-press
		 * runnable runs on that thread.
		 */
		final Handler handler = new Handler();
		final Runnable longPressRunnable = new Runnable()
		{
		    public void run()
		    {
		        // A zero downTime means the press was cancelled by movement, a second finger or
		        // lifting the finger, so no long click fires.
		        if (downTime != 0)
		        {
		            // The user is still down on the button, call the callback
		            if (longClickListeners.size() > 0) {
						for (OnSurfaceLongClickListener listener : longClickListeners) {
							listener.onLongClick(screenToCoordinate(downX, downY));
						}
		            }
		            // Clearing downTime also blocks the short click on the following ACTION_UP.
		            downTime = 0;
		        }
		    }
		};
		long downTime;
		float downX, downY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ignore touches until tiles are loaded
			if (surfaceState.currentTiles == null) {
				return false;
			}
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
				// record when the button was pressed
				downTime = event.getEventTime(); 
				// schedule the long-click callback
				handler.removeCallbacks(longPressRunnable);
				// Event times and postAtTime share the uptime clock, so this fires 1000 ms after
				// the press.
				handler.postAtTime(longPressRunnable, downTime+1000); // 1 seconds
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Every move event notifies the interaction callback, not just the first one.
				if (hasInteractionCallback)
					interactionCallback.onUserInteraction(surfaceState);
				if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
					// the press is not a long-click, cancel the callback
					downTime = 0;
				}
			} else if ((event.getAction() & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN) {
				// The mask test also matches pointer-down actions that carry a pointer index in
				// their upper bits; a second finger cancels the long press.
				downTime = 0;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A press counts as a click only if released within 300 ms; a cancelled press has
				// downTime 0, so the difference is large and no click fires.
				if (SystemClock.uptimeMillis() - downTime <= 300) { // short click
					if (clickListeners.size() > 0) {
						for (OnSurfaceClickListener listener : clickListeners) {
							listener.onClick(screenToCoordinate(event.getX(), event.getY()));
						}
					}
				}
				downTime = 0;
			}
			
			// Returning false leaves the event to onTouchEvent and its detectors.
			return false; 
		}
	}
	
	/**
	 * Handle scaling (zooming by double-finger press)
	 * 
	 */
	private class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true accepts every pinch so onScale receives its updates.
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (surfaceState.overviewMode) {
				return false;
			}
			
			if (detector.isInProgress()) {
				synchronized (surfaceState) {
					float newZoomFactor = Math.min(Math.max(	surfaceState.mapZoomFactor * detector.getScaleFactor(),
							surfaceState.mapZoomFactorMinimum), surfaceState.mapZoomFactorMaximum);
					if (newZoomFactor != surfaceState.mapZoomFactor) {
						float ratio = newZoomFactor / surfaceState.mapZoomFactor;
						
						surfaceState.mapZoomFactor = newZoomFactor;
						// Keeps the pinch focus fixed on screen: focus 500, mapX 100 and ratio 2
						// give 100 + 400 * (1 - 2) = -300.
						surfaceState.setMapXY(
								surfaceState.getMapX() + (detector.getFocusX() - surfaceState.getMapX()) * (1 - ratio), 
								surfaceState.getMapY() + (detector.getFocusY() - surfaceState.getMapY()) * (1 - ratio));
	
						surfaceState.selectFittingBackground();
						surfaceState.adjustMapPosition();
						updatePainter();					
					}				
				}
			}		
			return true;
		}
	}
	
	/**
	 * Handle touch gestures like scrolling (fling, press, ...)
	 * 
	 */
	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		private long lastDoubleTapTime;

		/**
		 * Any pointer id above 0 means a second finger was used, and then scroll and fling are
		 * ignored.
		 */
		private boolean hasSecondaryPointer(MotionEvent e1, MotionEvent e2) {
			for (int i = 0; i < e1.getPointerCount(); i++) {
				if (e1.getPointerId(i) > 0)
					return true;
			}
			for (int i = 0; i < e2.getPointerCount(); i++) {
				if (e2.getPointerId(i) > 0)
					return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (hasSecondaryPointer(e1, e2)) 
				return false;

			if (surfaceState.overviewMode) {
				return false;
			}
			
			if (surfaceState.currentTiles == null) {
				return false;
			}
			
			// A finger drag stops any running scroll animation before the map moves.
			if (scroller != null) {
				// abort all scrolling that is still active
				scroller.forceFinished(true);
			}

			// distanceX is the previous position minus the current one, so subtracting it moves
			// the map with the finger.
			surfaceState.setMapXY(surfaceState.getMapX() - distanceX, surfaceState.getMapY() - distanceY);
			surfaceState.adjustMapPosition();
			updatePainter();
			
			return true;
		}

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float xVelocity, final float yVelocity) {
			if (hasSecondaryPointer(e1, e2)) 
				return false;

			if (surfaceState.currentTiles == null) {
				return false;
			}
			
			if (surfaceState.overviewMode) {
				return false;
			}

			final int scrollFactor = 10;
			// Velocity is divided by 10, so 3000 px/s becomes a 300 px scroll over 200 ms.
			final int xFactor = (int) xVelocity / scrollFactor;
			final int yFactor = (int) yVelocity / scrollFactor;

			new Thread(new Runnable() {
				private final int stepDelay = 13;
				private final int scrollDuration = 200; 

				@Override
				public void run() {
					synchronized (scroller) {
						scroller.startScroll((int) surfaceState.getMapX(), (int) surfaceState.getMapY(), xFactor, yFactor, scrollDuration);
						// With false, the loop runs until the Scroller finishes, whether or not
						// the map is out of bounds.
						continueScroll(false);
					}
				}

				private final void continueScroll(boolean onlyFixBoundaries) {
					while (scroller.computeScrollOffset() && (!onlyFixBoundaries || surfaceState.isOutOfBoundaries())) {
						int x = scroller.getCurrX();
						int y = scroller.getCurrY();

						// Each step position goes through adjustMapPosition.
						surfaceState.adjustMapPosition(x, y);

						updatePainter();
						try {
							// 13 ms per step gives about fifteen redraws over the 200 ms fling.
							Thread.sleep(stepDelay);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
			}).start();
			
			return true;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			long now = System.currentTimeMillis();
			// onDoubleTapEvent is called for the down, move and up events of the second tap, so
			// calls within 100 ms of the last one are dropped to zoom only once.
			if ((now - lastDoubleTapTime) > 100) {
				IndoorsSurface.this.zoomToPosition(e.getX(), e.getY(), 2f);
				logger.debug("zoom in");
			} else {
				logger.debug("zoom in cancelled");
			}
			lastDoubleTapTime = now;
			if (hasInteractionCallback)
				interactionCallback.onUserInteraction(surfaceState);
			
			return super.onDoubleTapEvent(e);
		}
	}

}
