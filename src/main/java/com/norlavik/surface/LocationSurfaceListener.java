/*
 * Receives location-library callbacks, writes their data into a shared SurfaceState and asks the
 * surface to repaint. Raw positions are stored immediately and, unless frozen, passed to a
 * FrontendPositionSmoother. With dot-on-rails disabled they go to the smoother directly. With it
 * enabled they go along a route requested from the previous position: only one route request runs
 * at a time, and the newest later position waits as pending. The smoother reports animated
 * positions to the inner PositionReceiver, which posts them to the main looper before writing them
 * into the state. Many of these state writes lock on surfaceState.
 */
package com.norlavik.surface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationAdapter;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.callbacks.ZoneCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.locator.Coordinate2D;
import com.norlavik.locator.CppVectorOfCoordinate2D;
import com.norlavik.locator.FrontendPositionSmoother;
import com.norlavik.locator.IFrontendPositionReceiver;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurface;
import com.norlavik.surface.library.SurfaceState;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for receiving location updates and other data, updating the
 * {@link SurfaceState} in turn and repainting the provided
 * {@link IndoorsSurface}.
 * 
 */
public class LocationSurfaceListener extends IndoorsLocationAdapter {

	private final static Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	private IndoorsSurface surface;

	private boolean positionFrozen = false;

	private long lastOrientationUpdate = 0;

	private Object routeLock = new Object();

	private boolean zoneHighlightEnabled;

	private SurfaceState surfaceState;

	private Building currentBuilding = null;

	private boolean routeInProgress;

	private Coordinate routeFrom;

	private Coordinate pendingPosition;

	private FrontendPositionSmoother smoother;
	
	PositionReceiver positionReceiver;

	/**
	 * Construct a new LocationSurfaceListener.
	 */
	public LocationSurfaceListener(Context context, IndoorsSurface surface,
			SurfaceState surfaceState) {
		this.surface = surface;
		this.surfaceState = surfaceState;
 
		// The receiver has to exist before the smoother, which is built with it. The jump
		// threshold is read only here, so later changes to dotOnRailsJumpingDistance do not reach
		// the smoother.
		positionReceiver = new PositionReceiver();
		smoother = new FrontendPositionSmoother(positionReceiver);
		smoother.setJumpThreshold(surfaceState.dotOnRailsJumpingDistance);
	}

	@Override
	public void onError(IndoorsException exception) {
		// Uncalibrated-device errors are dropped silently, and every other error code is logged.
		if (exception.getErrorCode() == ErrorCode.LOCATING_DEVICE_NOT_CALIBRATED) {
			// not logged
		} else {
			log.error("client received error", exception);
		}
	}

	@Override
	public void buildingLoaded(Building building) {
		synchronized (surfaceState) {
			// reset all states to defaults
			surfaceState.reset();

			// reset last received floor level
			surfaceState.lastFloorLevelSelectedByLibrary = Integer.MIN_VALUE;

			// reset existing routing path
			surfaceState.setRoutingPath(null);

			// setBuilding runs only for the first building or when the id changes. A reload with
			// the same id still replaces currentBuilding and still resets the state above.
			if (currentBuilding == null || building.getId() != currentBuilding.getId()) {
				surfaceState.setBuilding(building);
			}
			currentBuilding = building;
		}

		surface.updatePainter();

		// reset zones states
		surfaceState.zones = new ArrayList<Zone>();
		surfaceState.tempHighlightedZones.clear();
		surfaceState.permHighlightedZones.clear();

		// load all zones for the new building, note that the callback must
		// update surfaceState.zones
		IndoorsFactory.getInstance().getZones(building, new ZoneCallback() {
			@Override
			public void setZones(ArrayList<Zone> zones) {
				surfaceState.zones = zones;
			}
		});
	}

	@Override
	public void positionUpdated(Coordinate coordinate, final int accuracy) {
		
		// These fields are written before the sentinel check, so they also take the
		// Integer.MAX_VALUE marker.
		surfaceState.actUserPositionX2 = coordinate.x;
		surfaceState.actUserPositionY2 = coordinate.y;
		
		// null position, invalidate last position
		if (coordinate.x == Integer.MAX_VALUE
				|| coordinate.y == Integer.MAX_VALUE) {
			// Float.MAX_VALUE marks both the smoothed and the raw position as unknown.
			synchronized (surfaceState) {
				surfaceState.userPositionX = Float.MAX_VALUE;
				surfaceState.userPositionY = Float.MAX_VALUE;

				surfaceState.actUserPositionX = Float.MAX_VALUE;
				surfaceState.actUserPositionY = Float.MAX_VALUE;
			}
			return;
		}

		// While frozen, valid positions are ignored, but the invalidation above still applies.
		if (positionFrozen)
			return;

		synchronized (surfaceState) {
			surfaceState.actUserPositionX = coordinate.x;
			surfaceState.actUserPositionY = coordinate.y;
		}

		if (surfaceState.dotOnRailsEnabled) {
			// The first position seeds routeFrom, so the first route runs from that point to
			// itself.
			if (routeFrom == null) {
				routeFrom = coordinate;
			}
			// Positions arriving during a request overwrite pendingPosition, so only the newest is
			// kept. For example, if P1, P2 and P3 arrive during one request, only P3 is routed
			// afterwards.
			if (routeInProgress == true) {
				pendingPosition = coordinate;
			} else {
				startRouteTo(coordinate, accuracy);
			}
		} else {
			smoother.animTo(new Coordinate2D((float) coordinate.x,
					(float) coordinate.y), coordinate.z, accuracy);
		}

	}

	/**
	 * Requests a route from routeFrom to coordinate, then moves routeFrom to coordinate so the
	 * next route starts where this one ends. Both callbacks first animate the smoother, then clear
	 * routeInProgress under routeLock and start a route to any pending position.
	 */
	public void startRouteTo(final Coordinate coordinate, final int accuracy) {
		routeInProgress = true;
		IndoorsFactory.getInstance().getRouteAToB(routeFrom, coordinate, new RoutingCallback() {

			@Override
			public void onError(IndoorsException error) {
				log.error("calculation failed", error);
				// without a route, animate directly to the position
				smoother.animTo(new Coordinate2D((float) coordinate.x,
						(float) coordinate.y), coordinate.z, accuracy);
				synchronized (routeLock) {
					routeInProgress = false;

					// The pending position is routed with the accuracy captured by the request
					// that just finished, not the accuracy it arrived with.
					if (pendingPosition != null) {
						startRouteTo(pendingPosition, accuracy);
						routeFrom = pendingPosition;
					}
					pendingPosition = null;
				}
			}

			@Override
			public void setRoute(ArrayList<Coordinate> route) {
				// Each route point becomes a 2D point, and the floor for the whole animation comes
				// from the target coordinate's z.
				CppVectorOfCoordinate2D routePath = new CppVectorOfCoordinate2D();
				for (Coordinate coordinate : route) {
					Coordinate2D p = new Coordinate2D(coordinate.x,
							coordinate.y);
					routePath.add(p);
				}

				smoother.animTo(routePath, coordinate.z, accuracy);
				synchronized (routeLock) {
					routeInProgress = false;

					if (pendingPosition != null) {
						startRouteTo(pendingPosition, accuracy);
						routeFrom = pendingPosition;
					}
					pendingPosition = null;
				}
			}

		});
		routeFrom = coordinate;
	}

	@Override
	public void orientationUpdated(float orientation) {
		if (surfaceState.userOrientationDegrees != orientation) {
			surfaceState.userOrientationDegrees = orientation;

			// do not invalidate every time updateOrientation is called but with
			// max 10Hz
			if (lastOrientationUpdate < System.currentTimeMillis() - 100) {
				lastOrientationUpdate = System.currentTimeMillis();
				surface.updatePainter();
			}
		}
	}

	@Override
	public void changedFloor(int level, String mapName) {
		
		synchronized (surfaceState) {
			// The level is recorded before the building check, so it is kept even when no map is
			// loaded.
			surfaceState.lastFloorLevelSelectedByLibrary = level;
			
			if (surfaceState.building == null) {
				log.error("lib wants to set floor but no map loaded");
				return;
			}		
			
			// The library's floor becomes the displayed floor only in auto-select mode.
			if (surfaceState.autoSelect) {
				surfaceState.setFloor(surfaceState.building.getFloorByLevel(level));
				surface.updatePainter();
			}
		}
	}

	public void setZoneHighlighting(boolean checked) {
		zoneHighlightEnabled = checked;
	}

	@Override
	public void enteredZones(List<Zone> zones) {
		if (zoneHighlightEnabled) {
			surfaceState.tempHighlightedZones = zones;
		} else {
			surfaceState.tempHighlightedZones.clear();
		}
	}

	@Override
	public void candidateSpread(ArrayList<Coordinate> coordinates) {
		// List.equals compares the elements, so a repaint is requested only when the candidate set
		// actually changes.
		if (!coordinates.equals(surfaceState.debugCoordinates)) {
			surfaceState.debugCoordinates = coordinates;
			surface.updatePainter();
		}
	}

	public void setPositionFrozen(boolean selected) {
		this.positionFrozen = selected;
	}

	public void stopSmoothing() {
		smoother.stop();
	}

	private class PositionReceiver extends IFrontendPositionReceiver {
		Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void onStart() {
			surface.updatePainter();
		}

		@Override
		@SuppressWarnings("boxing")
		public void onUpdate(final Coordinate2D position, final int floorLevel, final int accuracy) {
			// Only the two floats are captured by the Runnable, not the position object.
			final float x = (float) position.getX();
			final float y = (float) position.getY();
			// Posting to the main looper makes the state writes and the repaint run on the main
			// thread, whatever thread the smoother calls from.
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (surfaceState) {
						surfaceState.userPositionX = x;
						surfaceState.userPositionY = y;
						surfaceState.lastFloorLevelSelectedByLibrary = floorLevel;
						surfaceState.accuracy = accuracy;
						if(surfaceState.lockOnUserPosition) {
							surface.checkUserPositionVisible();
						}
						surface.updatePainter();
					}
				}
			});
		}

		@Override
		public void onStop() {
			surface.updatePainter();
		}
	}
}
