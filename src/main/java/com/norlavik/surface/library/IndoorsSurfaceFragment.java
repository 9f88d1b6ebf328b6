package com.norlavik.surface.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norlavik.coordinates.GeoCoordinate;
import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationListener;
import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.library.model.Zone;
import com.norlavik.library.util.IndoorsCoordinateUtil;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.LocationSurfaceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A <code>Fragment</code> embedding a <code>IndoorsSurface</code> in a <code>FrameLayout</code>. The location
 * listeners are registered on start and removed on stop of the fragment.
 */
@SuppressLint("ValidFragment")
public class IndoorsSurfaceFragment extends Fragment implements IndoorsServiceCallback {

    /**
     * The anonymous subclass exists only so that getEnclosingClass() names this fragment, which
     * ties the logger to IndoorsSurfaceFragment without a class literal.
     */
    private static final Logger log = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    private IndoorsFactory.Builder indoorsFactoryBuilder;
    private IndoorsSurfaceFactory.Builder surfaceFactoryBuilder;
    private SurfaceState surfaceState;
    private IndoorsSurface indoorsSurface;
    private FrameLayout rootLayout;
    private Indoors indoors;
    private boolean connected;
    /**
     * The passive {@code IndoorsServiceCallback} of the {@code IndoorsFactory} passed to this Fragment is wrapped. This
     * fragment's callback listens to {@code onError()} and {@code connected()} events to properly initialize the
     * Fragment's {@link Indoors} instance ({@link IndoorsFactory.Builder#getServiceCallback()} will remain untouched).
     */
    private IndoorsServiceCallback passiveServiceCallback;

    /**
     * Creates a fragment containing the given {@code IndoorsSurface}.
     *
     * @param indoorsFactoryBuilder The builder of the previously created indoors-factory. The passive
     *                              {@code IndoorsServiceCallback} of the factory will be wrapped by this fragment.
     */
    public IndoorsSurfaceFragment(IndoorsFactory.Builder indoorsFactoryBuilder, IndoorsSurfaceFactory.Builder surfaceFactoryBuilder, IndoorsSurface indoorsSurface) {
        this.indoorsFactoryBuilder = indoorsFactoryBuilder;
        this.surfaceFactoryBuilder = surfaceFactoryBuilder;
        this.indoorsSurface = indoorsSurface;

        surfaceState = surfaceFactoryBuilder.getSurfaceState();

        // The order matters. The existing passive callback must be read before this fragment
        // replaces it. Reading it afterwards would store the fragment itself, and onError() and
        // connected() would then call themselves without end.
        passiveServiceCallback = indoorsFactoryBuilder.getPassiveServiceCallback();
        // From here on the factory reports to this fragment, which stores the Indoors instance and
        // forwards each event to the saved callback.
        indoorsFactoryBuilder.setPassiveServiceCallback(this);

        // the fragment will survive rotations since the hosting activity might be recreated.
        setRetainInstance(true);
    }

    /**
     * Updates the {@code UserInteractionListener} of the factory builder with the attached activity
     * if it is of the same class as the current listener.
     * <p>
     * If the activity is of another class, a warning is logged and the listener stays unchanged,
     * so callbacks probably won't trigger anymore once the activity is recreated.
     * </p>
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Identity check: nothing changes when the same activity re-attaches. If no listener was
        // set, nothing changes either.
        if (activity != indoorsFactoryBuilder.getUserInteractionListener()) {
            IndoorsLocationListener userCallback = indoorsFactoryBuilder.getUserInteractionListener();
            if (userCallback != null) {
                // Only an activity of exactly the listener's class replaces it. This lets a
                // recreated activity take over the callbacks of its destroyed predecessor.
                if (activity.getClass().equals(userCallback.getClass())) {
                    indoorsFactoryBuilder.setUserInteractionListener((IndoorsLocationListener) activity);
                } else {
                    log.warn("activity (re-)attached which is not the same as the UserInteractionListener. " +
                            "if the activity is recreated callbacks probably won't trigger anymore!");
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // indoors stays null until connected() runs, so registration is skipped before then. If
        // the connection completes after onStart(), the listeners are only registered at the next
        // onStart().
        if (connected) {
            IndoorsLocationListener surfaceListener = indoorsFactoryBuilder.getSurfaceListener();
            if (surfaceListener != null)
                indoors.registerLocationListener(surfaceListener);

            IndoorsLocationListener userInteractionListener = indoorsFactoryBuilder.getUserInteractionListener();
            if (userInteractionListener != null)
                indoors.registerLocationListener(userInteractionListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment is retained, so rootLayout outlives its views. The surface is added only
        // once, because a View may have only one parent.
        if (rootLayout == null) {
            rootLayout = new FrameLayout(getActivity());
            RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(indoorsSurface, frameLayoutParams);
        }
        return rootLayout;
    }

    @Override
    public void onStop() {
        super.onStop();

        // This mirrors onStart(), so only listeners that could have been registered are removed.
        if (connected) {
            IndoorsLocationListener surfaceListener = indoorsFactoryBuilder.getSurfaceListener();
            if (surfaceListener != null)
                indoors.removeLocationListener(surfaceListener);

            IndoorsLocationListener userInteractionListener = indoorsFactoryBuilder.getUserInteractionListener();
            if (userInteractionListener != null)
                indoors.removeLocationListener(userInteractionListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (indoorsSurface != null) {
            // The retained rootLayout must leave its old container. Otherwise the next
            // onCreateView() would return a view that still has a parent, and adding it to a new
            // container throws IllegalStateException.
            ViewGroup parentViewGroup = (ViewGroup) rootLayout.getParent(); // detach to re-add later on
            if (parentViewGroup != null)
                parentViewGroup.removeView(rootLayout);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast assumes the surface listener is a LocationSurfaceListener. Smoothing is stopped
        // before the surface is destroyed.
        LocationSurfaceListener surfaceListener = (LocationSurfaceListener) indoorsFactoryBuilder.getSurfaceListener();
        if (surfaceListener != null) {
            surfaceListener.stopSmoothing();
        }
        // Clearing connected after teardown makes a later onStart() or onStop() skip the listener
        // calls on the released Indoors instance.
        this.indoorsSurface.destroySurface();
        connected = false;
        // The instance is released under the builder's service callback, not the passive one this
        // fragment installed.
        IndoorsFactory.releaseInstance(indoorsFactoryBuilder.getServiceCallback());
    }

    /**
     * Enforces a repaint of the canvas.
     */
    public void updateSurface() {
        indoorsSurface.updatePainter();
    }

    /**
     * Specifies the if the floor of the {@code IndoorsSurface} should be chosen automatically based on the
     * current position. In other words, if auto-selection is on, the {@code IndoorsSurface} will switch between
     * {@code Indoors} floors automatically.
     *
     * @param autoSelect Indicates whether a floor should be chosen based on the current position.
     */
    public void setAutoSelectFloor(boolean autoSelect) {
        surfaceState.autoSelect = autoSelect;
    }

    /**
     * Switches the {@code IndoorsSurface} between predefined view modes.
     *
     * @param viewMode The new view mode.
     */
    public void setViewMode(ViewMode viewMode) {
        // Every mode except DEFAULT only adds to the current state. Each case falls through to the
        // single repaint at the end of this method.
        switch (viewMode) {
            // reset debug, overview, position lock, all zones painted, user position hidden and zone highlighting
            case DEFAULT:
                resetView();
                break;
            case DEBUG:
                surfaceState.debugEnabled = true;
                // Allow pinch-zooming very near and very far.
                surfaceState.mapZoomFactorMinimum = 0.0f;
                surfaceState.mapZoomFactorMaximum = Float.MAX_VALUE;
                break;
            case OVERVIEW:
                surfaceState.setMapOverView(true);
                surfaceState.selectFittingBackground();
                surfaceState.adjustMapPosition();
                break;
            case LOCK_ON_ME:
                surfaceState.lockOnUserPosition = true;

                // The background and map position are adjusted before centering, so
                // centerUserPosition() starts from the current floor's layout.
                surfaceState.selectFittingBackground();
                surfaceState.adjustMapPosition();
                centerUserPosition();
                setAutoSelectFloor(true);
                break;
            case HIDE_USER_POSITION:
                setUserPositionHidden(true);
                break;
            case HIGHLIGHT_CURRENT_ZONE:
                highlightCurrentZone(true);
                break;
            case HIGHLIGHT_ALL_ZONES:
                // With no break, this case falls into default, which only leaves the switch.
                surfaceState.paintAllZones = true;
            default:
                break;
        }
        updateSurface();
    }

    private void highlightCurrentZone(boolean highlighted) {
        IndoorsLocationListener surfaceListener = indoorsFactoryBuilder.getSurfaceListener();
        // The instanceof check makes this a no-op when the surface listener is of any other type.
        if (surfaceListener instanceof LocationSurfaceListener) {
            ((LocationSurfaceListener) surfaceListener).setZoneHighlighting(highlighted);
        }
    }

    private void setUserPositionHidden(boolean hidden) {
        IndoorsLocationListener surfaceListener = indoorsFactoryBuilder.getSurfaceListener();
        // Hiding the position is done by freezing it on the surface listener.
        if (surfaceListener instanceof LocationSurfaceListener) {
            ((LocationSurfaceListener) surfaceListener).setPositionFrozen(hidden);
        }
    }

    /**
     * resetView() does not restore the zoom bounds, autoSelect or the current floor.
     */
    private void resetView() {
        surfaceState.debugEnabled = false;
        surfaceState.setMapOverView(false);
        surfaceState.lockOnUserPosition = false;
        surfaceState.paintAllZones = false;
        setUserPositionHidden(false);
        highlightCurrentZone(false);
        surfaceState.selectFittingBackground();
        surfaceState.adjustMapPosition();
    }

    /**
     * Aligns the map view position to the user position - no matter what it is currently focused on.
     *
     * @return {@code false} if no user position is currently reported by {@code Indoors} or no building is known<p></p>
     * {@code true} otherwise
     */
    public boolean centerUserPosition() {
        boolean result = false;
        // autoSelect is switched on even when no position is known and false is returned.
        surfaceState.autoSelect = true;
        // A level of Integer.MIN_VALUE or Integer.MAX_VALUE means no floor level has been reported
        // yet.
        if (surfaceState.lastFloorLevelSelectedByLibrary != Integer.MIN_VALUE && surfaceState.lastFloorLevelSelectedByLibrary != Integer.MAX_VALUE) {
            if (surfaceState.building != null) {
                // The floor returned by getFloorByLevel() is passed on unchecked.
                surfaceState.setFloor(surfaceState.building.getFloorByLevel(surfaceState.lastFloorLevelSelectedByLibrary));
                result = true;
                indoorsSurface.checkUserPositionVisible();
            }
        } else {
            log.debug("no position known");
        }
        return result;
    }

    /**
     * Retrieves the visible rectangle of the surface in the current map coordinates. This can be useful for
     * persisting a specific map position. Use {@link IndoorsSurfaceFragment#setVisibleMapRectAndUpdateSurface(VisibleMapRect)} to scroll and
     * zoom to a persisted map rectangle and update the surface.
     *
     * @return A {@code VisibleMapRect} which can be stored and restored later, e.g. after an Activity recreation.
     * @see IndoorsSurfaceFragment#setVisibleMapRectAndUpdateSurface(VisibleMapRect)
     */
    public VisibleMapRect getVisibleMapRect() {
        return new VisibleMapRect(surfaceState.mapX, surfaceState.mapY, surfaceState.mapZoomFactor);
    }

    /**
     * Sets the visible map rectangle and updates the surface.
     *
     * @param mapRect The {@code VisibleMapRect} describing the new position.
     * @see IndoorsSurfaceFragment#getVisibleMapRect()
     */
    public void setVisibleMapRectAndUpdateSurface(VisibleMapRect mapRect) {
        // The values are copied as given, with no clamping to the minimum or maximum zoom factor.
        surfaceState.mapX = mapRect.x;
        surfaceState.mapY = mapRect.y;
        surfaceState.mapZoomFactor = mapRect.zoom;
        updateSurface();
    }

    /**
     * Sets the maximum zoom factor.
     *
     * @param zoomFactor The maximum zoom factor.
     */
    public void setMaximumZoomFactor(float zoomFactor) {
        surfaceState.mapZoomFactorMaximum = zoomFactor;
    }

    /**
     * Sets the minimum zoom factor.
     *
     * @param zoomFactor The minimum zoom factor.
     */
    public void setMinimumZoomFactor(float zoomFactor) {
        surfaceState.mapZoomFactorMinimum = zoomFactor;
    }

    /**
     * Pass <i>true</i> to show all zones of the current floor. <i>false</i> to hide them again.
     *
     * @param showAllZones All zones of the current floor are painted.
     */
    public void setShowAllZones(boolean showAllZones) {
        surfaceState.paintAllZones = showAllZones;
        updateSurface();
    }

    /**
     * Sets the currently visible floor manually, by passing the floor level. The given level will be used to find the desired {@link Floor}
     * object from the current building.
     *
     * @param level The floor level number to identify the {@code Floor} to be used.
     * @see Indoors#getBuilding()
     * @see Building#getFloorByLevel(int)
     */
    public void setFloor(int level) {
        // Automatic floor selection is turned off so that position updates do not switch away from
        // the chosen floor. A building must be loaded: surfaceState.building is dereferenced
        // without a check.
        surfaceState.autoSelect = false;
        surfaceState.setFloor(surfaceState.building.getFloorByLevel(level));
        updateSurface();
    }

    /**
     * @return Returns the list of floors of the current {@link Building} object.
     */
    public List<Floor> getFloors() {
        return surfaceState.building.getFloors();
    }

    /**
     * @return Returns the currently chosen floor.
     * @see IndoorsSurfaceFragment#setFloor(int)
     */
    public Floor getCurrentFloor() {
        return surfaceState.currentFloor;
    }

    /**
     * @return Returns the current building object.
     */
    public Building getBuilding() {
        return surfaceState.building;
    }

    /**
     * Returns the zones known for the current floor.
     *
     * @return A list of {@code Zone} objects on the current floor.
     */
    public List<Zone> getZones() {
        return surfaceState.zones;
    }

    /**
     * Important:
     * The returned list can't be edited, but it is a view of the list currently
     * painted on the surface, so it may change while it is used.
     *
     * @return current zone list (read-only access)
     */
    public List<Zone> getCurrentZones() {
        // The wrapper blocks writes but not changes made by the painter, so callers should copy
        // the list before iterating over it for long.
        return Collections.unmodifiableList(surfaceState.tempHighlightedZones);
    }

    /**
     * Retrieves the current map coordinates of the user as reported by Indoors.
     *
     * @return A {@code Coordinate} which will identify the current user position, or null if no valid position is known.
     */
    public com.norlavik.shared.Coordinate getCurrentUserPosition() {
        // The (int) casts drop any fractional part, so a position of 1234.9 becomes 1234.
        Coordinate currentPos = new com.norlavik.shared.Coordinate((int) surfaceState.userPositionX, (int) surfaceState.userPositionY, surfaceState.lastFloorLevelSelectedByLibrary);
        if (isValidCoordinate(currentPos)) {
            return currentPos;
        } else {
            return null;
        }
    }

    private boolean isValidCoordinate(Coordinate x) {
        // Integer.MAX_VALUE in any axis, or Integer.MIN_VALUE as the level, means the position is
        // unknown.
        return !(x.x == Integer.MAX_VALUE || x.y == Integer.MAX_VALUE || x.z == Integer.MAX_VALUE || x.z == Integer.MIN_VALUE);
    }

    /**
     * Translates the current position of the user into a GeoCoordinate.
     *
     * @return Returns null if the position can't be translated into a geo location.
     * Returns a valid GeoCoordinate otherwise.
     */
    public GeoCoordinate getCurrentUserGpsPosition() {
        Coordinate current = this.getCurrentUserPosition();
        Location l = IndoorsCoordinateUtil.toGeoLocation(current, this.getBuilding());
        if (l == null) {
            return null;
        }
        // The zero values only initialize the object. All three are overwritten from the Location
        // below.
        GeoCoordinate c = new GeoCoordinate(0, 0, 0.0d);
        c.setLatitude(l.getLatitude());
        c.setLongitude(l.getLongitude());
        c.setAltitude(l.getAltitude());
        return c;
    }

    /**
     * Computes the route from the current user position to the passed in destination.
     *
     * @param destination the coordinate to route to
     * @param snapToRoute indicates if the position of the user should be snapped onto the route.
     * @see Indoors#getRouteAToB(Coordinate, Coordinate, boolean, RoutingCallback)
     */
    public void routeTo(com.norlavik.shared.Coordinate destination, final boolean snapToRoute) {
        com.norlavik.shared.Coordinate from = getCurrentUserPosition();
        // Without a known position or a destination, no request is made and no callback fires.
        if (from != null && destination != null) {
            indoors.getRouteAToB(from, destination, true, new RoutingCallback() {

                @Override
                public void onError(IndoorsException error) {
                    IndoorsLocationListener userInteractionListener = indoorsFactoryBuilder.getUserInteractionListener();
                    if (userInteractionListener != null)
                        userInteractionListener.onError(error);
                }

                @Override
                public void setRoute(ArrayList<com.norlavik.shared.Coordinate> coordinates) {
                    // The path is stored before the repaint below, so the painter draws the new
                    // route.
                    surfaceState.setRoutingPath(coordinates);
                    // Snapping is enabled only on request, using the route just received.
                    if (snapToRoute) {
                        indoors.enableRouteSnapping(coordinates);
                        indoors.setRouteSnappingMaxDistance(5000L);
                    }
                    indoorsSurface.updatePainter();
                }
            });
        }
    }

    /**
     * Zoom further into the map view. If maximum zoom is reached, nothing will happen.
     */
    public void zoomIn() {
        indoorsSurface.zoomIn();
    }

    /**
     * Zoom further out the map view.
     */
    public void zoomOut() {
        indoorsSurface.zoomOut();
    }

    /**
     * Allows to react to surface clicks. This isn't supposed to work on logical, painted objects on the surface,
     * such as zones. It can be used to detect clicks anywhere on the surface.
     * The listener will be notified every time the surface is clicked.
     *
     * @param listener A listener to react to click events.
     * @see IndoorsSurface.OnSurfaceClickListener
     */
    public void registerOnSurfaceClickListener(IndoorsSurface.OnSurfaceClickListener listener) {
        indoorsSurface.registerOnSurfaceClickListener(listener);
    }

    public void removeOnSurfaceClickListener(IndoorsSurface.OnSurfaceClickListener listener) {
        indoorsSurface.removeOnSurfaceClickListener(listener);
    }

    /**
     * Allows to react to long clicks on the surface. This isn't supposed to work on logical, painted objects on the surface,
     * such as zones. It can be used to detect long clicks anywhere on the surface.
     *
     * @param listener A listener to react to long click events.
     * @see IndoorsSurface.OnSurfaceLongClickListener
     */
    public void registerOnSurfaceLongClickListener(IndoorsSurface.OnSurfaceLongClickListener listener) {
        indoorsSurface.registerOnSurfaceLongClickListener(listener);
    }

    public void removeOnSurfaceLongClickListener(IndoorsSurface.OnSurfaceLongClickListener listener) {
        indoorsSurface.removeOnSurfaceLongClickListener(listener);
    }

    public boolean addOverlay(IndoorsSurfaceOverlay overlay) {
        return indoorsSurface.addOverlay(overlay);
    }

    public boolean removeOverlay(IndoorsSurfaceOverlay overlay) {
        return indoorsSurface.removeOverlay(overlay);
    }

    /**
     * When the service callback triggers an error it will be passed on to the
     * wrapped passive service callback, if there is one.
     */
    @Override
    public void onError(IndoorsException e) {
        // Errors reach the wrapped callback only, and only if one was present at construction.
        if (passiveServiceCallback != null) {
            passiveServiceCallback.onError(e);
        }
    }

    /**
     * If the service connected successfully this callback stores the initialized
     * {@code Indoors} instance and triggers {@link IndoorsServiceCallback#connected()}
     * of the wrapped passive service callback, if there is one.
     */
    @Override
    public void connected() {
        connected = true;
        // The instance is taken from the factory only once the service has connected.
        indoors = IndoorsFactory.getInstance();
        if (passiveServiceCallback != null) {
            passiveServiceCallback.connected();
        }
    }

    /**
     * @return The layout containing the surface.
     */
    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Retrieves the Indoors instance which was created for this Fragment.
     *
     * @return The Indoors instance created for this Fragment. Null if not connected yet.
     */
    public Indoors getIndoors() {
        return indoors;
    }

    /**
     * @return The surface inside this Fragment
     */
    @Deprecated
    public IndoorsSurface getIndoorsSurface() {
        return indoorsSurface;
    }

    /**
     * @return The client's surface state
     */
    @Deprecated
    public SurfaceState getSurfaceState() {
        return surfaceState;
    }

}
