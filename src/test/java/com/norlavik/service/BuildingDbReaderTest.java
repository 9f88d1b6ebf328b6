/*
 * Builds a small SQLite building database in a temporary folder and checks what BuildingDbReader
 * and BuildingCache read from it. building() writes the schema and a fixed set of rows, then runs
 * any extra SQL a test passes in, so one test can remove a single piece of the data. Each test
 * then reads the file back through the reader or through the cache. Every expected value below
 * comes from those fixture rows: floors 10 and 11 at levels 0 and 1, two tile sets for map 20, one
 * wall on floor 10, and zones of types 0, 1 and 2.
 */
package com.norlavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.norlavik.library.model.Zone;
import com.norlavik.model.Building;
import com.norlavik.model.Floor;
import com.norlavik.shared.Coordinate;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Reading a building database as the service does when it loads a map: floors by level, each with
 * its map, tiles and walls, and the zones by type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.norlavik.core", "com.norlavik.locator"})
public class BuildingDbReaderTest {

    // A fresh folder per test lets each test create building.db again under the same name.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Two floors; floor 1 has no walls. The map rows claim a max tile size of 256 while floor 0
     * also has 512 tiles. Zones: a POI square 0..1000 on each floor, one inbound and one dead zone.
     */
    private File building(String... extra) throws Exception {
        // newFile reserves the path and throws if the name already exists. The empty file is then
        // removed so that openOrCreateDatabase starts from no file at that path.
        File file = folder.newFile("building.db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Tables are created before any rows are inserted. Only zone 60 gets points: corners
        // (0,0), (1000,0), (1000,1000) and (0,1000). Only edge 40 on floor 10 gets points. Map 20
        // has tile rows of size 256 and 512, while map 21 has only 256.
        for (String sql : Arrays.asList(
                "create table building(id integer, latorigin integer, lonorigin integer, name text, description text, rotation real)",
                "create table floor(id integer, name text, description text, level integer, mmheight integer, mmwidth integer, mmleftorigin integer, mmtoporigin integer)",
                "create table map(id integer, floor_id integer, maxTileSize integer, mmPerPixelBase real)",
                "create table tiles(id integer, map_id integer, countHorizontalTiles integer, countVerticalTiles integer, sumPixHeight integer, sumPixWidth integer, tileSize integer)",
                "create table edge(id integer, floor_id integer)",
                "create table edgepoint(id integer, edge_id integer, x integer, y integer, sortOrder integer)",
                "create table zone(id integer, name text, description text, speed real, floor_id integer, zonetype integer)",
                "create table zonepoint(id integer, zone_id integer, x integer, y integer, sortOrder integer)",
                "create table metadata(name text, value text)",
                "insert into building values(7, 51050000, 13740000, 'Store', 'test', null)",
                "insert into floor values(10, 'Ground', '', 0, 20000, 30000, 0, 0)",
                "insert into floor values(11, 'First', '', 1, 20000, 30000, 0, 0)",
                "insert into map values(20, 10, 256, 0.05)",
                "insert into map values(21, 11, 256, 0.05)",
                "insert into tiles values(30, 20, 4, 3, 768, 1024, 256)",
                "insert into tiles values(31, 20, 2, 2, 384, 512, 512)",
                "insert into tiles values(32, 21, 4, 3, 768, 1024, 256)",
                "insert into edge values(40, 10)",
                "insert into edgepoint values(50, 40, 0, 0, 0)",
                "insert into edgepoint values(51, 40, 5000, 0, 1)",
                "insert into zone values(60, 'shoes', '', 1.0, 10, 0)",
                "insert into zone values(61, 'coats', '', 1.0, 11, 0)",
                "insert into zone values(62, 'entrance', '', 1.0, 10, 1)",
                "insert into zone values(63, 'storage', '', 1.0, 10, 2)",
                "insert into zonepoint values(70, 60, 0, 0, 0)",
                "insert into zonepoint values(71, 60, 1000, 0, 1)",
                "insert into zonepoint values(72, 60, 1000, 1000, 2)",
                "insert into zonepoint values(73, 60, 0, 1000, 3)",
                "insert into metadata values('proximity_map', 'TRUE')")) {
            db.execSQL(sql);
        }
        // Extra statements run after the fixture, so they can delete or change fixture rows before
        // the file is closed.
        for (String sql : extra) {
            db.execSQL(sql);
        }
        // The database is closed before the file is returned, so the reader opens it on its own.
        db.close();
        return file;
    }

    @Test
    public void readsFloorsByLevelWithMapTilesAndWalls() throws Exception {
        Building building = BuildingDbReader.loadBuilding(building());

        assertEquals("Store", building.getName());
        assertTrue("a NULL rotation reads as not set", Float.isNaN(building.getRotation()));
        // The floors list is expected in level order: index 0 is floor 10 at level 0 and index 1
        // is floor 11 at level 1.
        Floor ground = building.getFloors().get(0);
        assertEquals(10, ground.getId());
        assertEquals(11, building.getFloors().get(1).getId());
        // Both map rows say 256, yet 512 is expected. The maximum must therefore come from floor
        // 0's tile rows (256 and 512), not from the map row.
        assertEquals(512, ground.getDefaultMap().getMaxTileSize());
        // Edge 40 with its two edge points counts as one wall.
        assertEquals(1, ground.getWalls().size());
        // Floor 11 has no edge row, and the reader is expected to give null for it rather than an
        // empty list.
        assertNull("routing refuses floors without walls", building.getFloors().get(1).getWalls());

        // the surface starts on the finest tiles and falls back to the coarsest
        com.norlavik.library.model.Building client = new com.norlavik.library.model.Building(building);
        assertEquals(0, client.getFloors().get(0).getLevel());
        // mm per pixel is tileSize × mmPerPixelBase: 256 × 0.05 = 12.8 and 512 × 0.05 = 25.6. The
        // asks below fix the choice: 0 and 20.0 (below 25.6) give 256, while exactly 25.6 and
        // anything larger give 512.
        assertEquals(256, ground.getDefaultMap().getFittingResolution(0.0).getTileSize());
        assertEquals(12.8, ground.getDefaultMap().getFittingResolution(0.0).getMmPerPixel(), 1e-9);
        assertEquals(512, ground.getDefaultMap().getFittingResolution(Double.MAX_VALUE).getTileSize());
        assertEquals(256, ground.getDefaultMap().getFittingResolution(20.0).getTileSize());
        assertEquals(512, ground.getDefaultMap().getFittingResolution(512 * 0.05).getTileSize());
    }

    @Test
    public void readsZonesByType() throws Exception {
        // The cache is built over the same fixture file, with null as its first argument, and
        // open() must succeed before any zone list is read.
        BuildingCache cache = new BuildingCache(null, building());
        assertTrue(cache.open());

        // Type 0 zones from both floors land in getOtherZones in row order (shoes, then coats).
        // The type 1 zone lands in getMapZones and the type 2 zone in getZones.
        assertEquals("shoes", cache.getOtherZones().get(0).getName());
        assertEquals(2, cache.getOtherZones().size());
        assertEquals("entrance", cache.getMapZones().get(0).getName());
        assertEquals("storage", cache.getZones().get(0).getName());
        assertTrue(cache.hasIndoorsData());

        // The client Zone takes the square drawn by zone 60's points on level 0. The third
        // Coordinate value is the level, so (500,500) on level 1 falls outside even though it lies
        // within the square.
        Zone shoes = new Zone(cache.getOtherZones().get(0));
        assertTrue(shoes.containsPosition(new Coordinate(500, 500, 0)));
        assertFalse(shoes.containsPosition(new Coordinate(1500, 500, 0)));
        assertFalse("another floor", shoes.containsPosition(new Coordinate(500, 500, 1)));
        cache.close();
    }

    @Test
    public void floorWithoutMapOrNoDatabaseGivesNoBuilding() throws Exception {
        // The full fixture loads first, so the null result after the deletion can only come from
        // floor 11 losing its map.
        assertNotNull(BuildingDbReader.loadBuilding(building()));
        // The folder is recreated because newFile would throw on the building.db left by the first
        // call.
        folder.delete();
        folder.create();
        assertNull(BuildingDbReader.loadBuilding(building("delete from map where floor_id = 11")));

        // A plain text file is not an SQLite database, and loadBuilding is expected to return null
        // for it instead of throwing.
        File notADatabase = folder.newFile("broken.db");
        FileWriter writer = new FileWriter(notADatabase);
        writer.write("no database");
        writer.close();
        assertNull(BuildingDbReader.loadBuilding(notADatabase));
    }
}
