package com.norlavik.surface.library;

import android.graphics.Rect;

import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Tiles;
import com.norlavik.library.model.Zone;
import com.norlavik.library.util.UnitConverter;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * This class tracks the state of the drawn environment, including available building & floor
 * information, all location state, map position, etc.
 * 
 */
public class SurfaceState {
	/**
	 * Zero and Float.MAX_VALUE mean no zoom limit until applyZoomConstraints computes real ones.
	 */
	public volatile int surfaceWidth, surfaceHeight;
	@SuppressWarnings("javadoc")
	public volatile float mapX, mapY;
	public volatile float mapZoomFactor = 1f;
	public volatile float mapZoomFactorMinimum, mapZoomFactorMaximum = Float.MAX_VALUE;
	@SuppressWarnings("javadoc")
	public volatile Building building;
	@SuppressWarnings("javadoc")
	public volatile Floor currentFloor;
	public volatile Tiles currentTiles;
	public volatile int accuracy;
	
	//statics
	private static final int tenDpInPixels = (int) UnitConverter.convertPixelsToDp(10);
	
	//optional settings
	public volatile float userOrientationDegrees = Float.MAX_VALUE;
	/**
	 * Float.MAX_VALUE in these position and orientation fields means no value is known yet;
	 * setBuilding and reset restore it.
	 */
	public volatile float userPositionX = Float.MAX_VALUE;
	public volatile float userPositionY = Float.MAX_VALUE;
	public volatile float actUserPositionX = Float.MAX_VALUE;
	public volatile float actUserPositionY = Float.MAX_VALUE;
	public volatile float actUserPositionX2 = Float.MAX_VALUE;
	public volatile float actUserPositionY2 = Float.MAX_VALUE;
	@SuppressWarnings("javadoc")
	public volatile List<Coordinate> debugCoordinates = new ArrayList<Coordinate>();
	@SuppressWarnings("javadoc")
	public volatile boolean debugEnabled = false;
	@SuppressWarnings("javadoc")
	public volatile boolean overviewMode = false;
	@SuppressWarnings("javadoc")
	public volatile boolean lockOnUserPosition = false;
	@SuppressWarnings("javadoc")
	public volatile boolean dotOnRailsEnabled = true;
	@SuppressWarnings("javadoc")
	public volatile double dotOnRailsJumpingDistance = 10000.0;
	@SuppressWarnings("javadoc")
	public volatile boolean paintAllZones = false;
	@SuppressWarnings("javadoc")
	public volatile boolean orientedNaviArrow = false;
	public volatile boolean autoSelect = true;
	/**
	 * Sentinel for lastFloorLevelSelectedByLibrary meaning the library has not picked a floor.
	 */
	public static final int NO_FLOOR_SELECTED_BY_LIBRARY = Integer.MIN_VALUE;
	public volatile int lastFloorLevelSelectedByLibrary = NO_FLOOR_SELECTED_BY_LIBRARY;
	
	public volatile List<Zone> zones = new ArrayList<Zone>();
	public volatile List<Zone> tempHighlightedZones = new ArrayList<Zone>();
	public volatile List<Zone> permHighlightedZones = new ArrayList<Zone>();
	private volatile List<Coordinate> routingPath;
	
	//limits for zooming in, given in meters
	private int minZoomIn = Integer.MIN_VALUE, maxZoomIn = Integer.MAX_VALUE, currentZoom = Integer.MIN_VALUE;
	
	@SuppressWarnings("javadoc")
	public interface MapPositionListener {
		void positionUpdate(SurfaceState surfaceState);
	}
	@SuppressWarnings("javadoc")
	public interface FloorChangeListener {
		void floorChanged(SurfaceState surfaceState);
	}
	private ArrayList<MapPositionListener> mapPositionListeners = new ArrayList<MapPositionListener>();
	private ArrayList<FloorChangeListener> floorChangeListeners = new ArrayList<FloorChangeListener>();
	
	/**
	 * Listeners run inside this object's lock, after both coordinates are written, so they always
	 * see a matching pair.
	 */
	@SuppressWarnings("javadoc")
	public synchronized void setMapXY(float mapX, float mapY) {
		this.mapX = mapX;
		this.mapY = mapY;
		if (mapPositionListeners.size() > 0) {
			for (MapPositionListener listener : mapPositionListeners) {
				listener.positionUpdate(this);
			}
		}
	}
	
	public float getMapX() {
		return mapX;
	}
	
	public float getMapY() {
		return mapY;
	}
	
	public void setRoutingPath(List<Coordinate> path) {
		this.routingPath = path;
	}
	public List<Coordinate> getRoutingPath() {
		return routingPath;
	}
	
	/**
	 * Gets all tiles visible on a given floor map.
	 * 
	 * @param buffer
	 *            The size of the buffer that you want to include in tiles. [tiles]
	 * @return A 2D array of the keys of the visible tiles (rows, then columns), or null if none is visible
	 */
	public TileKey[][] getVisibleTiles(int buffer) {
		// Tile edge in screen pixels at the current zoom; the buffer, given in tiles, is converted
		// to the same unit. Example: zoom 0.5 gives 128 px tiles, and buffer 1 adds 128 px on
		// every side. Requires currentTiles to be set.
		final float tileSize = (256f * mapZoomFactor);
		final int adjustedBuffer = (int) (buffer * tileSize);
		//total image
		final Rect totalImage = new Rect(0, 0, (int) (currentTiles.getSumPixWidth() * mapZoomFactor),
				(int) (currentTiles.getSumPixHeight() * mapZoomFactor));
		//visible by map
		final Rect visible = new Rect((int) (-mapX - adjustedBuffer), (int) (-mapY - adjustedBuffer), (int) (-mapX
				+ surfaceWidth + adjustedBuffer), (int) (-mapY + surfaceHeight + adjustedBuffer));
		TileKey[][] result;
		// intersect shrinks totalImage to its overlap with the visible area, so the tile range
		// below never leaves the map.
		if (totalImage.intersect(visible)) {
			//visible area in tile indices
			final Rect tileRange = new Rect((int) (totalImage.left / tileSize), (int) (totalImage.top / tileSize),
					(int) ((totalImage.right - 1) / tileSize), (int) ((totalImage.bottom - 1) / tileSize));
			// Index bounds are inclusive, hence the +1 sizes. Example: with 256 px tiles, an
			// overlap from 100 to 600 covers columns 0 to 2, three entries.
			final int rows = tileRange.bottom - tileRange.top;
			final int columns = tileRange.right - tileRange.left;
			result = new TileKey[rows + 1][columns + 1];
			for (int row = 0; row <= rows; row++) {
				for (int column = 0; column <= columns; column++) {
					TileKey key = new TileKey(building, currentFloor, currentTiles, tileRange.top + row,
							tileRange.left + column);
					result[row][column] = key;
				}
			}
		} else
			result = null;
		return result;
	}
	
	public void selectFittingBackground() {
		if (currentFloor != null && currentTiles != null) {
			applyZoomConstraints();
			// The zoom is read once so the resolution choice and the rescale below use the same
			// value even if the field changes meanwhile.
			final float mapZoomFactor = this.mapZoomFactor;
			// Millimetres covered by one screen pixel at the current zoom.
			final double scaledMmPerPixel = currentTiles.getMmPerPixel() / mapZoomFactor;
			Tiles fittingTiles = currentFloor.getDefaultMap().getFittingResolution(scaledMmPerPixel);
			if (fittingTiles != null && !currentTiles.equals(fittingTiles)) {
				synchronized (this) {
					// Rescale so the map keeps its on-screen size with the new tiles. Example: 10
					// mm/px tiles at zoom 2 give 5 mm per screen pixel, and switching to 5 mm/px
					// tiles gives zoom 1.
					float newMapZoom = (float) (fittingTiles.getMmPerPixel() / (currentTiles.getMmPerPixel() / mapZoomFactor));
					this.mapZoomFactor = newMapZoom;
					currentTiles = fittingTiles;
					// Limits depend on tile size and resolution, so they are recomputed for the
					// new tiles.
					applyZoomConstraints();
				}
			}
		}
	}
	
	private void centerMap() {
		// Offsets that centre the scaled map; they are negative when the map is larger than the
		// surface.
		mapX = (surfaceWidth - currentTiles.getSumPixWidth() * mapZoomFactor) / 2f;
		mapY = (surfaceHeight - currentTiles.getSumPixHeight() * mapZoomFactor) / 2f;
	}
	
	private void applyZoomConstraints() {
		// Debug and overview mode leave zoom unconstrained.
		if (!debugEnabled && !overviewMode && currentTiles != null) {
			float minFactorX = (surfaceWidth - 0f) / currentTiles.getSumPixWidth();
			float minFactorY = (surfaceHeight - 0f) / currentTiles.getSumPixHeight();
			
			//check upper boundary
			if (maxZoomIn != Integer.MAX_VALUE) {
				mapZoomFactorMaximum = zoomFactorForLevel(maxZoomIn);
			} else {
				//2-facher zoom
				mapZoomFactorMaximum = 2f * (float) (currentTiles.getMmPerPixel() / tenDpInPixels);
			}
			
			//check lower boundary
			if (minZoomIn != Integer.MIN_VALUE) {
				mapZoomFactorMinimum = zoomFactorForLevel(minZoomIn);
			} else {
				//fit to screen
				mapZoomFactorMinimum = Math.min(minFactorX, minFactorY);
			}
			
			//check if map is in wanted zoom level
			if (currentZoom != Integer.MIN_VALUE) {
				// A requested level is applied once and consumed, and it is not clamped to the
				// limits just computed.
				mapZoomFactor = zoomFactorForLevel(currentZoom);
				currentZoom = Integer.MIN_VALUE;
			} else if (mapZoomFactor < mapZoomFactorMinimum) {
				mapZoomFactor = mapZoomFactorMinimum;
			} else if (mapZoomFactor > mapZoomFactorMaximum) {
				// The offset scales with the zoom, so the map shrinks toward the surface origin.
				// Example: zoom 4 clamped to 2 halves mapX from -800 to -400.
				final float ratio = mapZoomFactorMaximum / mapZoomFactor;
				mapX *= ratio;
				mapY *= ratio;
				mapZoomFactor = mapZoomFactorMaximum;
			}
		}
	}
	
	private float zoomFactorForLevel(int meters) {
		float zoomFactor;
		// The given distance in metres spans the shorter surface side. Example: a 1000 px short
		// side, 50 m and 25 mm/px tiles give 2000 map pixels, so zoom 0.5.
		if (meters > 0) {
			zoomFactor = (float) ((Math.min(surfaceWidth, surfaceHeight) - 0f) / (meters / (currentTiles.getMmPerPixel() / 1000.0)));
		} else {
			// Zero or less means fill the surface without a border. That zoom also becomes the
			// minimum, even when this is called for the maximum or the current level.
			zoomFactor = Math.max((surfaceWidth - 0f) / currentTiles.getSumPixWidth(),
					(surfaceHeight - 0f) / currentTiles.getSumPixHeight());
			mapZoomFactorMinimum = zoomFactor;
		}
		return zoomFactor;
	}
	
	public void determineMinimumZoomFactorOverviewMode() {
		// Listeners are notified with offset 0,0 before the overview zoom and centring are set.
		setMapXY(0, 0);
		if (currentTiles != null) {
			float minFactorX = ((float) (surfaceWidth)) / currentTiles.getSumPixWidth();
			float minFactorY = ((float) (surfaceHeight)) / currentTiles.getSumPixHeight();
			synchronized (this) {
				// The smaller ratio fits the whole floor; selectFittingBackground may then swap
				// tiles and rescale this zoom.
				mapZoomFactor = Math.min(minFactorY, minFactorX);
				centerMap();
			}
			selectFittingBackground();
		}
	}
	
	public void adjustMapPosition(int mapX, int mapY) {
		if (!debugEnabled && !overviewMode && currentTiles != null) {
			// The map may be dragged until its nearer edge reaches the surface centre. Example:
			// with a 1000 px surface and a 3000 px map, mapX stays between -2500 and 500.
			int correctMapWidth = (int) (currentTiles.getSumPixWidth() * mapZoomFactor);
			int correctMapHeight = (int) (currentTiles.getSumPixHeight() * mapZoomFactor);
			
			//min: surfaceWidth - correctMapWidth - (surfaceWidth/2)
			//max: surfaceWidth/2
			int minX = surfaceWidth - correctMapWidth - (surfaceWidth / 2) + 0;
			int maxX = surfaceWidth / 2;
			int minY = surfaceHeight - correctMapHeight - (surfaceHeight / 2) + 0;
			int maxY = surfaceHeight / 2;
			
			//define outside of left display margin
			if (mapX < minX) {
				mapX = minX;
			}
			//define outside of right display margin
			else if (mapX > maxX) {
				mapX = maxX;
			}
			
			//define outside of top display margin
			if (mapY < minY) {
				mapY = minY;
			}
			//define outside of buttom display margin
			else if (mapY > maxY) {
				mapY = maxY;
			}
			
			// Listeners are notified even when nothing was clamped.
			setMapXY(mapX, mapY);
		}
	}
	
	public void adjustMapPosition() {
		if (!debugEnabled && !overviewMode && currentTiles != null) {
			adjustMapPosition((int) mapX, (int) mapY);
		}
	}
	
	/**
	 * Determines if the map position is out of the defined map boundaries
	 * 
	 * @return True if the current position is out of the map boundaries
	 * 
	 */
	public boolean isOutOfBoundaries() {
		return isOutOfBoundariesX() || isOutOfBoundariesY();
	}
	
	/**
	 * Determines if the map position on the x axis is out of the defined map boundaries
	 * 
	 * @return True if the current position on the x axis is out of the map boundaries
	 */
	public boolean isOutOfBoundariesX() {
		boolean result = false;
		if (!debugEnabled && currentTiles != null) {
			// This is stricter than adjustMapPosition because the map must cover the whole surface
			// width, and it is also checked in overview mode. If the map is narrower than the
			// surface, minX exceeds 0 and every position counts as out.
			int correctMapWidth = (int) (currentTiles.getSumPixWidth() * mapZoomFactor);
			
			//min: surfaceWidth - correctMapWidth
			//max: 0
			int minX = surfaceWidth - correctMapWidth + 0;
			int maxX = 0;
			
			//define outside of left or right display margin
			if (mapX > maxX || mapX < minX) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Determines if the map position on the y axis is out of the defined map boundaries
	 * 
	 * @return True if the current position on the y axis is out of the map boundaries
	 */
	public boolean isOutOfBoundariesY() {
		boolean result = false;
		if (!debugEnabled && currentTiles != null) {
			int correctMapHeight = (int) (currentTiles.getSumPixHeight() * mapZoomFactor);
			
			//min: surfaceHeight - correctMapHeight
			//max: 0
			int minY = surfaceHeight - correctMapHeight + 0;
			int maxY = 0;
			
			//define outside of top or bottom display margin
			if (mapY > maxY || mapY < minY) {
				result = true;
			}
		}
		return result;
	}
	
	public double getScaledOverlaySize(double mm) {
		// Converts millimetres to screen pixels. Example: 1000 mm on 10 mm/px tiles at zoom 2 is
		// 200 px. Requires currentTiles to be set.
		return mm * mapZoomFactor / currentTiles.getMmPerPixel();
	}
	
	@SuppressWarnings("javadoc")
	public synchronized void setFloor(Floor newFloor) {
		//do not set the floor if no building is loaded or no floor is given
		if (building == null || newFloor == null)
			return;
		//do not set the floor if the same floor is displayed
		if (currentFloor != null && newFloor != null && currentFloor.getId() == newFloor.getId())
			return;
		// A first floor takes the initial-load path; a switch between floors keeps zoom and
		// offset.
		boolean floorChanged = true;
		if (currentFloor == null) {
			floorChanged = false;
		}
		currentFloor = newFloor;
		if (currentTiles == null) {
			currentTiles = currentFloor.getDefaultMap().getFittingResolution(0.0);
		} else {
			// currentTiles still belong to the old floor; this swaps in the new floor's tiles at
			// the same on-screen scale when they differ.
			selectFittingBackground();
		}
		if (!floorChanged) {
			// Zoom 0 is below any positive minimum, so applyZoomConstraints raises it to the
			// minimum.
			mapZoomFactor = 0;
			if (overviewMode) {
				determineMinimumZoomFactorOverviewMode();
			} else {
				if (debugEnabled) {
					// Constraints are computed with debug off to get a starting zoom, then the
					// limits are lifted so debug mode can zoom freely.
					debugEnabled = false;
					applyZoomConstraints();
					debugEnabled = true;
					mapZoomFactorMinimum = 0;
					mapZoomFactorMaximum = Float.MAX_VALUE;
				} else {
					applyZoomConstraints();
				}
			}
			centerMap();
			selectFittingBackground();
		} else {
			selectFittingBackground();
			adjustMapPosition();
		}
		
		// Listeners are notified for the first floor too, not only on a change.
		if (floorChangeListeners.size() > 0) {
			for (FloorChangeListener listener : floorChangeListeners) {
				listener.floorChanged(this);
			}
		}
	}
	
	@SuppressWarnings({ "javadoc", "unchecked" })
	public synchronized void setBuilding(Building newBuilding) {
		this.building = newBuilding;
		// These are cleared first so setFloor takes the initial-load path for the new building.
		currentFloor = null;
		currentTiles = null;
		userPositionX = Float.MAX_VALUE;
		userPositionY = Float.MAX_VALUE;
		debugCoordinates.clear();
		if (building != null) {
			setFloor(building.getFloors().get(0));
		}
	}
	
	/**
	 * Adds a zone that will be highlighted permanently on the current floor.
	 * 
	 * @param zone
	 *            The zone that will be highlighted permanently.
	 */
	public void addPermanentlyHighlightedZone(Zone zone) {
		permHighlightedZones.add(zone);
	}
	
	/**
	 * Removes all permanently highlighted zones from the current and all other floors.
	 */
	public void clearPermanentlyHighlightedZones() {
		permHighlightedZones.clear();
	}
	
	/**
	 * The snapshot is taken under the lock. Lists, building, floor and tiles are shared by
	 * reference. The metre zoom limits, overview, lock and dot-on-rails settings and the listeners
	 * keep their defaults in the copy.
	 */
	public final synchronized SurfaceState getCopy() {
		SurfaceState state = new SurfaceState();
		state.surfaceWidth = this.surfaceWidth;
		state.surfaceHeight = this.surfaceHeight;
		state.mapX = this.mapX;
		state.mapY = this.mapY;
		state.mapZoomFactor = this.mapZoomFactor;
		state.mapZoomFactorMinimum = this.mapZoomFactorMinimum;
		state.mapZoomFactorMaximum = this.mapZoomFactorMaximum;
		state.building = this.building;
		state.currentFloor = this.currentFloor;
		state.currentTiles = this.currentTiles;
		state.userOrientationDegrees = this.userOrientationDegrees;
		state.userPositionX = this.userPositionX;
		state.userPositionY = this.userPositionY;
		state.actUserPositionX = this.actUserPositionX;
		state.actUserPositionY = this.actUserPositionY;
		state.actUserPositionX2 = this.actUserPositionX2;
		state.actUserPositionY2 = this.actUserPositionY2;
		
		state.accuracy = this.accuracy;
		state.debugEnabled = this.debugEnabled;
		state.debugCoordinates = this.debugCoordinates;
		state.zones = this.zones;
		state.tempHighlightedZones = this.tempHighlightedZones;
		state.permHighlightedZones = this.permHighlightedZones;
		state.routingPath = this.routingPath;
		state.autoSelect = this.autoSelect;
		state.lastFloorLevelSelectedByLibrary = this.lastFloorLevelSelectedByLibrary;
		state.paintAllZones = this.paintAllZones;
		state.orientedNaviArrow = this.orientedNaviArrow;
		return state;
	}
	
	/**
	 * Switches the map to an overview mode in which the entire floor is visible.
	 */
	public void setMapOverView(boolean overview) {
		overviewMode = overview;
		if (overview) {
			// Only entering overview recomputes the view; leaving it keeps the overview zoom and
			// offset.
			determineMinimumZoomFactorOverviewMode();
		}
	}
	
	/*
	 * hybrid approach that sets the map zoom according to minZoomIn or maxZoomIn if set
	 */
	@SuppressWarnings("javadoc")
	public void setMinZoomIn(int meters) {
		// The order matters: limits come first, then tiles may swap and the limits are reapplied
		// for them, and finally the offset is clamped to the final zoom.
		minZoomIn = meters;
		applyZoomConstraints();
		selectFittingBackground();
		adjustMapPosition();
	}
	@SuppressWarnings("javadoc")
	public void setMaxZoomIn(int meters) {
		maxZoomIn = meters;
		applyZoomConstraints();
		selectFittingBackground();
		adjustMapPosition();
	}
	@SuppressWarnings("javadoc")
	public void setCurrentZoom(int meters) {
		currentZoom = meters;
		applyZoomConstraints();
		selectFittingBackground();
		adjustMapPosition();
	}
	
	public synchronized void registerMapPositionListener(MapPositionListener listener) {
		// Duplicates are ignored, so each listener is called once per update.
		if (!mapPositionListeners.contains(listener)) {
			mapPositionListeners.add(listener);
		}
	}
	public synchronized void removeMapPositionListener(MapPositionListener listener) {
		mapPositionListeners.remove(listener);
	}
	public synchronized void registerFloorChangeListener(FloorChangeListener listener) {
		if (!floorChangeListeners.contains(listener)) {
			floorChangeListeners.add(listener);
		}
	}
	public synchronized void removeFloorChangeListener(FloorChangeListener listener) {
		floorChangeListeners.remove(listener);
	}
	
	public void reset() {
		userOrientationDegrees = Float.MAX_VALUE;
		userPositionX = Float.MAX_VALUE;
		userPositionY = Float.MAX_VALUE;
		actUserPositionX = Float.MAX_VALUE;
		actUserPositionY = Float.MAX_VALUE;
		actUserPositionX2 = Float.MAX_VALUE;
		actUserPositionY2 = Float.MAX_VALUE;
	}

	@Override
	public String toString() {
		return "SurfaceState [building=" + building + ", currentFloor=" + currentFloor
				+ ", userOrientationDegrees=" + userOrientationDegrees + ", userPositionX=" + userPositionX
				+ ", userPositionY=" + userPositionY + ", accuracy=" + accuracy + ", debugCoordinates="
				+ debugCoordinates + ", routingPath=" + routingPath + ", lastFloorLevelSelectedByLibrary="
				+ lastFloorLevelSelectedByLibrary + "]";
	}
	
}
