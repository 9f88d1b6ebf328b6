/*
 * Opens an indoor map SQLite file read-only and caches what it yields: the building, a
 * proximity-map flag and three zone lists, each read once in open() through BuildingDbReader. The
 * getters return these fields under the instance lock. They give null until open() succeeds, and
 * getBuilding gives null again after close(). The open database is also handed out for direct
 * queries.
 */
package com.norlavik.service;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norlavik.model.Building;
import com.norlavik.model.Zone;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildingCache {
    private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());
    
    private volatile SQLiteDatabase database;
    private volatile Building building;
    private volatile List<Zone> mapZones, zones, otherZones;
    private volatile boolean hasIndoorsData;

    private File databaseFile;

    BuildingCache(ListeningExecutorService executor, File databaseFile) {
        this.databaseFile = databaseFile;
    }

    public synchronized boolean open() {
        boolean result = false;

        long time = System.currentTimeMillis();
        try {
            // The file is opened read-only and without localized collators, so no locale setup is
            // attempted on it.
            database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            logger.error("BuildingCache init: " + e.getMessage(), e);
            // A failed open returns false and leaves every cached field as it was.
            return result;
        }
        logger.debug("open indoors db took: {} ms", System.currentTimeMillis() - time);

        long time2 = System.currentTimeMillis();
        building = BuildingDbReader.loadBuildingContent(database);
        hasIndoorsData = BuildingDbReader.isProximityMap(database);
        logger.debug("get buildings resolved took: {} ms", System.currentTimeMillis() - time2);

        // A missing building makes open() return false, though the database stays open.
        if (building != null) {
            try
            {
                mapZones = BuildingDbReader.readInboundZones(database);
                zones = BuildingDbReader.readDeadZones(database);
                otherZones = BuildingDbReader.readPoiZones(database);
            } catch (SQLiteException e) {
                // A zone read failure is logged but still counts as success; lists not yet
                // assigned keep their previous value, which is null on a first open.
                logger.error("old map format / or invalid map", e);
            }
            result = true;
        }
        return ( result );
    }

    public synchronized void close()
    {
        if (database != null) {
            database.close();
        }

        building = null;
    }

    public synchronized Building getBuilding()
    {
        return building;
    }

    public synchronized SQLiteDatabase getDatabase()
    {
        return database;
    }

    public synchronized List<Zone> getMapZones()
    {
        return mapZones;
    }

    public synchronized List<Zone> getZones()
    {
        return zones;
    }

    public synchronized List<Zone> getOtherZones()
    {
        return otherZones;
    }

    /**
     * Unlike the other getters this takes no lock; the volatile field still gives the latest
     * written value.
     */
    public boolean hasIndoorsData() {
        return hasIndoorsData;
    }
}
