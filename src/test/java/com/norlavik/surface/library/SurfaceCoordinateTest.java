/*
 * Puts a surface over a hand-built floor, taps it, and checks the building coordinate passed to
 * the click listener; then maps that coordinate and a distance back to canvas pixels. The floor
 * has a single 200-pixel tile set at 0.05 mm base, so each tile pixel covers 10 mm. A zoom of 2
 * and a map origin at canvas (100, 50) sit between the screen and the map.
 */
package com.norlavik.surface.library;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norlavik.library.model.Floor;
import com.norlavik.model.DefaultMap;
import com.norlavik.model.Tiles;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.CanvasCoordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A tap on the surface becomes a building coordinate (what the map's zone lookup gets), and the
 * overlays map that coordinate back onto the tapped pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.norlavik.core", "com.norlavik.locator"})
public class SurfaceCoordinateTest {

    @Test
    public void tapAndOverlayConversionsAreInverse() {
        // The tile set is keyed by its own size, 200, in the map's tile table.
        Tiles tiles = new Tiles();
        tiles.setTileSize(200);
        tiles.setSumPixWidth(1000);
        tiles.setSumPixHeight(800);
        DefaultMap map = new DefaultMap();
        map.setMmPerPixelBase(0.05);
        map.setTiles(new HashMap<Integer, Tiles>());
        map.getTiles().put(200, tiles);
        com.norlavik.model.Floor floor = new com.norlavik.model.Floor();
        floor.setLevel(2);
        floor.setDefaultMap(map);

        // The surface gets a new SurfaceState, the default painter configuration and null. The
        // test then sets the state's fields directly instead of loading a building.
        IndoorsSurface surface = new IndoorsSurface(RuntimeEnvironment.getApplication(), new SurfaceState(),
                DefaultSurfacePainterConfiguration.getConfiguration(), null);
        SurfaceState state = surface.surfaceState;
        state.currentFloor = new Floor(floor);
        // With only one tile set in the map, the fitting resolution is always that set.
        state.currentTiles = map.getFittingResolution(0.0);
        state.mapZoomFactor = 2f;
        state.setMapXY(100, 50);

        final List<Coordinate> taps = new ArrayList<Coordinate>();
        surface.registerOnSurfaceClickListener(new IndoorsSurface.OnSurfaceClickListener() {
            @Override
            public void onClick(Coordinate coordinate) {
                taps.add(coordinate);
            }
        });
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point form a click. The y value traces as (200 − 50) / 2 =
        // 75 tile pixels × 10 mm = 750, and the level 2 comes from the floor.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 200, 0));

        // 10 mm per tile pixel at zoom 2: 200 px right of the map origin are 1000 mm
        assertEquals(new Coordinate(1000, 750, 2), taps.get(0));
        // Mapping the tapped coordinate back must land on the tapped pixel, which shows the two
        // conversions are inverse.
        CanvasCoordinate pixel = IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state, taps.get(0));
        assertEquals(300f, pixel.x, 0.001f);
        assertEquals(200f, pixel.y, 0.001f);
        // 1000 mm is 100 tile pixels at 10 mm each, and at zoom 2 that is 200 canvas pixels.
        assertEquals(200f, IndoorsSurfaceOverlayUtil.buildingDistanceToCanvasRelative(state, 1000), 0.001f);
    }
}
