/*
 * Builds a building model from a SQLite file opened read-only. loadBuilding opens the file and
 * passes the connection to loadBuildingContent. That method reads the building row, then the
 * floors keyed by level, then for each floor its first map, the map's tile sets keyed by tile
 * size, and the floor's walls with their points. A missing building, floor set, map or tile set
 * makes loadBuildingContent return null, while a floor may have no walls. The zone readers and
 * readMetadata take a database that is already open and leave closing it to the caller.
 */
package com.norlavik.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import com.norlavik.model.Building;
import com.norlavik.model.DefaultMap;
import com.norlavik.model.Edge;
import com.norlavik.model.EdgePoint;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.Tiles;
import com.norlavik.model.Wall;
import com.norlavik.model.Zone;
import com.norlavik.model.ZonePoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildingDbReader {
    /**
     * The anonymous subclass's enclosing class is BuildingDbReader, so the logger is named after
     * this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    /**
     * Uses only the first row of the building table. It returns null when the query yields no
     * cursor or the table is empty, and closes the cursor on every path.
     */
    private static Building readBuilding(SQLiteDatabase indoorsDb) {
        Cursor buildingCursor = null;
        try {
            // Query building table
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("building");

            Building building = null;
            String[] projection = new String[]{"id", "latorigin",
                    "lonorigin", "name", "description", "rotation"};
            // No selection or ordering is given, so which row comes first is up to SQLite when the
            // table has several rows.
            buildingCursor = builder.query(indoorsDb, projection, null, null, null, null, null);
            if (buildingCursor == null) {
                return building;
            }

            // A row count other than one is only logged and is never treated as an error.
            if (buildingCursor.getCount() != 1) {
                logger.debug("building table row count: " + buildingCursor.getCount() + ", try to access first row");
            }

            if (!buildingCursor.moveToNext()) {
                return building;
            }

            // handle result
            long id = buildingCursor.getLong(0);
            // Column indexes 1 to 4 follow the projection order above, so reordering the
            // projection means changing these indexes too.
            int latorigin = buildingCursor.getInt(1);
            int lonorigin = buildingCursor.getInt(2);
            String name = buildingCursor.getString(3);
            String desc = buildingCursor.getString(4);

            building = new Building();
            building.setId(id);
            building.setName(name);
            building.setDescription(desc);
            building.setLatOrigin(latorigin);
            building.setLonOrigin(lonorigin);

            // The rotation column is nullable. NaN marks a missing rotation, so it can be told
            // apart from a stored 0.
            int rotationColIndex = buildingCursor.getColumnIndex("rotation");
            if (buildingCursor.isNull(rotationColIndex)) {
                building.setRotation(Float.NaN);
            } else {
                building.setRotation(buildingCursor.getFloat(rotationColIndex));
            }

            return building;
        } finally {
            // The finally block also runs on the early null returns and when an exception is
            // thrown.
            if (buildingCursor != null) {
                buildingCursor.close();
            }
        }
    }

    /**
     * Returns null when the file cannot be opened, because SQLiteDatabase throws an SQLException
     * subclass that is caught below. It also returns null when loadBuildingContent rejects the
     * data. The connection is closed before returning in both the success and failure cases, so
     * the caller gets only the in-memory model.
     */
    public static Building loadBuilding(File dbFile) {
        Building building = null;
        SQLiteDatabase indoorsDb = null;
        try {
            // NO_LOCALIZED_COLLATORS lets the file open without Android's locale collation table,
            // which a read-only reader never needs.
            indoorsDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            building = loadBuildingContent(indoorsDb);

        } catch (SQLException e) {
            logger.error("getBuildingResolved: " + e.getMessage(), e);
        } finally {
            if (indoorsDb != null) {
                indoorsDb.close();
            }
        }

        return building;
    }

    /**
     * The caller owns the database and must close it. The steps run in order: building, floors,
     * then per floor the map, tiles and walls. For example, if one floor has a map but zero tile
     * rows, the whole result is null, even when the other floors are complete.
     */
    static Building loadBuildingContent(SQLiteDatabase indoorsDb) {
        Building building = null;
        try {
            building = BuildingDbReader.readBuilding(indoorsDb);
            if (building == null) {
                // error reading building
                return null;
            }

            // read Floors
            building.setFloors(readFloors(indoorsDb, building));
            // readFloors returns null both when the query fails and when there are no rows, so
            // both cases are checked here.
            if (building.getFloors() == null || building.getFloors().size() < 1) {
                // error reading floors
                return null;
            }

            for (Floor floor : building.getFloors().values()) {
                // read map
                DefaultMap map = readMap(indoorsDb, floor);
                if (map == null) {
                    // error reading map
                    return null;
                }

                // read tiles
                map.setTiles(readTiles(indoorsDb, map));
                // readTiles returns an empty map rather than null, so calling size is safe here.
                if (map.getTiles().size() < 1) {
                    // error reading tiles
                    return null;
                }
                map.updateMaxTileSize();
                // The map is attached to its floor only after it passed the tile check, so a
                // returned building never holds a map without tiles.
                floor.setDefaultMap(map);

                // read edges
                List<Wall> walls = readWalls(indoorsDb, floor);
                // readWalls returns null for a floor with no edges, and that null is stored on the
                // floor unchanged.
                floor.setWalls(walls);
            }
        } catch (SQLiteException e) {
            // An SQLiteException is printed but not rethrown. The method then returns whatever
            // building it had built so far, possibly with incomplete floors.
            e.printStackTrace();
        }
        return building;
    }

    /**
     * Returns the value of the first metadata row with the given name, or null when no row
     * matches. In that case simpleQueryForString throws SQLiteDoneException, which is swallowed.
     */
    public static String readMetadata(SQLiteDatabase indoorsDb, String name) {
        SQLiteStatement statement = indoorsDb.compileStatement("select value from metadata where name=?;");
        // String.valueOf turns a null name into the literal "null", so bindString never receives
        // null.
        statement.bindString(1, String.valueOf(name));
        String value = null;
        try {
            value = statement.simpleQueryForString();
        } catch (SQLiteDoneException e) {
            // no row for this name
        } finally {
            statement.close();
        }

        return value;
    }

    /**
     * Runs one query for the floor's edges and then one edge-point query per wall. It returns an
     * empty list if the query gives no cursor, but null if the floor has no edge rows, so callers
     * must handle both.
     */
    public static List<Wall> readWalls(SQLiteDatabase indoorsDb, Floor floor) {
        Cursor wallCursor = null;
        try {
            ArrayList<Wall> walls = new ArrayList<Wall>();
            // query edges of the floor
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("edge");
            // The floor id is passed as a bound string argument rather than concatenated into the
            // SQL.
            wallCursor = builder.query(indoorsDb, new String[]{"id"}, "floor_id=?", new String[]{floor.getId() + ""}, null, null, null);
            if (wallCursor == null) {
                return walls;
            }
            if (wallCursor.getCount() < 1) {
                logger.debug("floor  " + floor.getName() + " has no edges (walls)");
                walls = null;
                return walls;
            }
            while (wallCursor.moveToNext()) {
                long id = wallCursor.getLong(0);

                Wall wall = new Wall();
                wall.setId(id);
                wall.setFloor(floor);

                // A Wall is passed where an Edge is expected, which the compiler only allows
                // because Wall is an Edge subtype.
                List<EdgePoint> edgePoints = BuildingDbReader.readEdgePoints(indoorsDb, wall);
                wall.setEdgePoints(edgePoints);

                walls.add(wall);
            }

            return walls;
        } finally {
            if (wallCursor != null) {
                wallCursor.close();
            }
        }
    }

    /**
     * The query sets no ORDER BY, so points arrive in whatever order SQLite returns them.
     * sortOrder is kept on each point so it can be ordered later. The method returns an empty list
     * when the query yields no cursor and null when the edge has no points.
     */
    public static List<EdgePoint> readEdgePoints(SQLiteDatabase indoorsDb, Edge edge) {
        Cursor edgePointCursor = null;
        try {
            ArrayList<EdgePoint> edgePoints = new ArrayList<EdgePoint>();
            // read edge points
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("edgepoint");
            String[] projection = new String[]{"id", "x", "y", "sortOrder"};
            String selection = "edge_id=?";
            edgePointCursor = builder.query(indoorsDb, projection,
                    selection,
                    new String[]{edge.getId() + ""},
                    null, null, null);
            if (edgePointCursor == null) {
                return edgePoints;
            }
            if (edgePointCursor.getCount() >= 1) {
                while (edgePointCursor.moveToNext()) {
                    long id = edgePointCursor.getLong(0);
                    int x = edgePointCursor.getInt(1);
                    int y = edgePointCursor.getInt(2);
                    int sortOrder = edgePointCursor.getInt(3);

                    EdgePoint edgePoint = new EdgePoint();
                    edgePoint.setId(id);
                    edgePoint.setSortOrder(sortOrder);
                    MapPoint mapPoint = new MapPoint(x, y);
                    edgePoint.setMapPoint(mapPoint);
                    edgePoints.add(edgePoint);

                }
            } else {
                logger.debug("edge has no edge points (walls)");
                edgePoints = null;
            }


            return edgePoints;
        } finally {
            if (edgePointCursor != null) {
                edgePointCursor.close();
            }
        }
    }

    /**
     * Reads every zone of the POI type. The left outer join keeps zones whose floor_id matches no
     * floor, and for those floor.level is NULL. Each zone gets a new Floor stub that holds only an
     * id and level, not the Floor objects built by loadBuilding. An SQLiteException is logged, and
     * the zones read so far are returned.
     */
    public static List<Zone> readPoiZones(SQLiteDatabase indoorsDb) {
        Cursor zoneCursor = null;
        ArrayList<Zone> zones = new ArrayList<Zone>();
        try {
            // read zones joined with their floor
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");

            String[] projection = new String[]{
                    "zone.id",
                    "zone.name",
                    "zone.description",
                    "zone.speed",
                    "zone.floor_id",
                    "floor.level"};
            // The filter compares against the enum ordinal, so reordering the ZoneType constants
            // changes which stored rows match.
            String selection = "zonetype=" + Zone.ZoneType.POI.ordinal();
            zoneCursor = builder.query(indoorsDb,
                    projection,
                    selection, null,
                    null, null, null);
            if (zoneCursor == null) {
                return zones;
            }
            // An empty result is only logged, and the method returns an empty list, not null.
            if (zoneCursor.getCount() < 1) {
                logger.debug("has no zones");
            }
            while (zoneCursor.moveToNext()) {
                long id = zoneCursor.getLong(0);
                String name = zoneCursor.getString(1);
                String desc = zoneCursor.getString(2);
                double speed = zoneCursor.getDouble(3);
                long floorId = zoneCursor.getLong(4);
                int level = zoneCursor.getInt(5);

                Zone zone = new Zone();
                zone.setId(id);
                zone.setName(name);
                zone.setDescription(desc);
                zone.setSpeed(speed);

                Floor floor = new Floor();
                floor.setId(floorId);
                floor.setLevel(level);
                zone.setFloor(floor);

                // This runs one extra query per zone for its outline points.
                List<ZonePoint> zonePoints = readZonePoints(indoorsDb, zone);
                zone.setZonePoints(zonePoints);

                zones.add(zone);
            }

        } catch (SQLiteException e) {
            logger.error("could not read zones", e);
        } finally {
            if (zoneCursor != null) {
                zoneCursor.close();
            }
        }

        return zones;
    }

    /**
     * Always returns a list, which is empty when the query gives no cursor or the zone has no
     * points. The points keep their sortOrder because the query sets no ordering.
     */
    public static List<ZonePoint> readZonePoints(SQLiteDatabase indoorsDb, Zone zone) {
        ArrayList<ZonePoint> zonePoints = new ArrayList<ZonePoint>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("zonepoint");
            String[] projection = new String[]{"id", "x", "y", "sortOrder"};
            // The zone id is a long and is concatenated straight into the selection string.
            String selection = "zone_id=" + zone.getId();
            cursor = builder.query(indoorsDb,
                    projection,
                    selection,
                    null,
                    null, null, null);
            if (cursor == null) {
                return zonePoints;
            }

            if (cursor.getCount() < 1) {
                logger.debug("zone has no zone points");
            }

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int x = cursor.getInt(1);
                int y = cursor.getInt(2);
                int sortOrder = cursor.getInt(3);

                ZonePoint zonePoint = new ZonePoint();
                zonePoint.setId(id);
                zonePoint.setSortOrder(sortOrder);

                MapPoint mapPoint = new MapPoint(x, y);
                zonePoint.setMapPoint(mapPoint);
                zonePoints.add(zonePoint);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return zonePoints;
    }

    /**
     * Builds a map from tile size to tile set for one map, and returns an empty map (never null)
     * when nothing is found.
     */
    static HashMap<Integer, Tiles> readTiles(SQLiteDatabase indoorsDb, DefaultMap map) {
        HashMap<Integer, Tiles> tilesMap = new HashMap<Integer, Tiles>();
        Cursor tilesCursor = null;
        try {
            // read tiles of the map
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("tiles");
            String[] projection = new String[]{"id", "countHorizontalTiles", "countVerticalTiles", "sumPixHeight", "sumPixWidth", "tileSize"};
            String selection = "map_id=" + map.getId();
            tilesCursor = builder.query(indoorsDb,
                    projection,
                    selection,
                    null,
                    null, null, null);
            if (tilesCursor == null) {
                return tilesMap;
            }
            if (tilesCursor.getCount() < 1) {
                logger.debug("map id " + map.getId() + " has no tiles");
            }
            while (tilesCursor.moveToNext()) {
                long id = tilesCursor.getLong(0);
                int countHorizontalTiles = tilesCursor.getInt(1);
                int countVerticalTiles = tilesCursor.getInt(2);
                int sumPixHeight = tilesCursor.getInt(3);
                int sumPixWidth = tilesCursor.getInt(4);
                int tileSize = tilesCursor.getInt(5);

                Tiles tiles = new Tiles();
                tiles.setId(id);
                tiles.setCountHorizontalTiles(countHorizontalTiles);
                tiles.setCountVerticalTiles(countVerticalTiles);
                tiles.setSumPixHeight(sumPixHeight);
                tiles.setSumPixWidth(sumPixWidth);
                tiles.setTileSize(tileSize);

                // Rows with the same tileSize overwrite each other. For example, two rows with
                // tileSize 256 leave only the later one in the map.
                tilesMap.put(tileSize, tiles);
            }

        } finally {
            if (tilesCursor != null) {
                tilesCursor.close();
            }
        }

        return tilesMap;
    }

    /**
     * Reads the map row of a floor. If a floor has several map rows, only the first one returned
     * is used, and the method returns null when there is none.
     */
    static DefaultMap readMap(SQLiteDatabase indoorsDb, Floor floor) {
        Cursor mapCursor = null;
        try {
            DefaultMap map = null;
            // read map of the floor
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("map");
            String[] projection = new String[]{"id", "maxTileSize", "mmPerPixelBase"};
            String selection = "floor_id=" + floor.getId();
            mapCursor = builder.query(indoorsDb,
                    projection,
                    selection,
                    null,
                    null, null, null);
            if (mapCursor == null) {
                return map;
            }
            if (mapCursor.getCount() < 1) {
                logger.debug("floor  " + floor.getName() + " has no map");
                map = null;
                return map;
            }
            if (!mapCursor.moveToNext()) {
                return map;
            }

            // handle result
            long id = mapCursor.getLong(0);
            int maxTileSize = mapCursor.getInt(1);
            double mmPerPixelBase = mapCursor.getDouble(2);

            map = new DefaultMap();
            map.setId(id);
            map.setMaxTileSize(maxTileSize);
            map.setMmPerPixelBase(mmPerPixelBase);

            return map;
        } finally {
            if (mapCursor != null) {
                mapCursor.close();
            }
        }
    }

    /**
     * Reads all floors into a map keyed by level. It returns null both when the query throws and
     * when the table is empty.
     */
    static HashMap<Integer, Floor> readFloors(SQLiteDatabase indoorsDb, Building building) {
        Cursor floorCursor = null;
        try {
            HashMap<Integer, Floor> floors = new HashMap<Integer, Floor>();
            // read floor
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("floor");
            String[] projection = new String[]{"id", "name", "description", "level", "mmheight", "mmwidth", "mmleftorigin", "mmtoporigin"};
            try {
                floorCursor = builder.query(indoorsDb,
                        projection,
                        null,
                        null,
                        null, null, null);
            } catch (SQLiteException e) {
                // The exception is logged and swallowed, which leaves floorCursor null so the
                // check below returns null.
                logger.debug("does not have a valid indoors.db (floor) file, complain to the package provider");
                e.printStackTrace();
            }
            if (floorCursor == null) {
                return null;
            }
            if (floorCursor.getCount() < 1) {
                logger.debug(indoorsDb.getPath() + " has no floors");
                floors = null;
                return floors;
            }

            while (floorCursor.moveToNext()) {
                long id = floorCursor.getLong(0);
                String name = floorCursor.getString(1);
                String desc = floorCursor.getString(2);
                int level = floorCursor.getInt(3);
                int mmHeight = floorCursor.getInt(4);
                int mmWidth = floorCursor.getInt(5);
                int mmLeftOrigin = floorCursor.getInt(6);
                int mmTopOrigin = floorCursor.getInt(7);

                Floor floor = new Floor();
                floor.setId(id);
                floor.setName(name);
                floor.setDescription(desc);
                floor.setLevel(level);
                floor.setMmHeight(mmHeight);
                floor.setMmWidth(mmWidth);
                floor.setMmLeftOrigin(mmLeftOrigin);
                floor.setMmTopOrigin(mmTopOrigin);

                // Levels act as unique keys here. For example, two floors with level 0 leave only
                // the one read later.
                floors.put(level, floor);
            }

            return floors;
        } finally {
            if (floorCursor != null) {
                floorCursor.close();
            }
        }
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case. A missing metadata row
     * yields null, which parses as false.
     */
    public static boolean isProximityMap(SQLiteDatabase indoorsDb) {
        return Boolean.parseBoolean(BuildingDbReader.readMetadata(indoorsDb, "proximity_map"));
    }

    /**
     * Works like readPoiZones, but for the Inbound zone type. This method has no catch block, so
     * an SQLiteException reaches the caller; the cursor is still closed.
     */
    public static List<Zone> readInboundZones(SQLiteDatabase indoorsDb) {
        Cursor zoneCursor = null;
        ArrayList<Zone> zones = new ArrayList<Zone>();
        try {
            // read zones joined with their floor
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");

            String[] projection = new String[]{
                    "zone.id",
                    "zone.name",
                    "zone.description",
                    "zone.speed",
                    "zone.floor_id",
                    "floor.level"};
            String selection = "zonetype=" + Zone.ZoneType.Inbound.ordinal();
            zoneCursor = builder.query(indoorsDb,
                    projection,
                    selection, null,
                    null, null, null);
            if (zoneCursor == null) {
                return zones;
            }
            if (zoneCursor.getCount() < 1) {
                logger.debug("no inbound zones in db");
            }

            while (zoneCursor.moveToNext()) {
                long id = zoneCursor.getLong(0);
                String name = zoneCursor.getString(1);
                String desc = zoneCursor.getString(2);
                double speed = zoneCursor.getDouble(3);
                long floorId = zoneCursor.getLong(4);
                int level = zoneCursor.getInt(5);

                Zone zone = new Zone();
                zone.setId(id);
                zone.setName(name);
                zone.setDescription(desc);
                zone.setSpeed(speed);

                Floor floor = new Floor();
                floor.setId(floorId);
                floor.setLevel(level);
                zone.setFloor(floor);

                List<ZonePoint> zonePoints = readZonePoints(indoorsDb, zone);
                zone.setZonePoints(zonePoints);

                zones.add(zone);
            }

        } finally {
            if (zoneCursor != null) {
                zoneCursor.close();
            }
        }

        return zones;
    }

    /**
     * Works like readInboundZones, but selects the DeadZone type by its ordinal; exceptions also
     * propagate to the caller.
     */
    public static List<Zone> readDeadZones(SQLiteDatabase indoorsDb) {
        Cursor zoneCursor = null;
        ArrayList<Zone> zones = new ArrayList<Zone>();
        try {
            // read zones joined with their floor
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("zone LEFT OUTER JOIN floor ON (zone.floor_id = floor.id)");

            String[] projection = new String[]{
                    "zone.id",
                    "zone.name",
                    "zone.description",
                    "zone.speed",
                    "zone.floor_id",
                    "floor.level"};
            String selection = "zonetype=" + Zone.ZoneType.DeadZone.ordinal();
            zoneCursor = builder.query(indoorsDb,
                    projection,
                    selection, null,
                    null, null, null);
            if (zoneCursor == null) {
                return zones;
            }
            if (zoneCursor.getCount() < 1) {
                logger.debug("no inbound zones in db");
            }

            while (zoneCursor.moveToNext()) {
                long id = zoneCursor.getLong(0);
                String name = zoneCursor.getString(1);
                String desc = zoneCursor.getString(2);
                double speed = zoneCursor.getDouble(3);
                long floorId = zoneCursor.getLong(4);
                int level = zoneCursor.getInt(5);

                Zone zone = new Zone();
                zone.setId(id);
                zone.setName(name);
                zone.setDescription(desc);
                zone.setSpeed(speed);

                Floor floor = new Floor();
                floor.setId(floorId);
                floor.setLevel(level);
                zone.setFloor(floor);

                List<ZonePoint> zonePoints = readZonePoints(indoorsDb, zone);
                zone.setZonePoints(zonePoints);

                zones.add(zone);
            }

        } finally {
            if (zoneCursor != null) {
                zoneCursor.close();
            }
        }

        return zones;
    }

}
