/*
 * Sets up the app's SQLite schema through greenDAO: static helpers create or drop the seven entity
 * tables, an open helper builds them on first open, and the master registers each DAO class so
 * sessions can be made over the same database. Sessions are built from the DAO configs that the
 * constructor registers, so a DAO left out of that registration cannot be used by any session.
 */
package de.rennemex.mlfbase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 20): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper below; raising it makes Android call onUpgrade on databases
     * created with a lower number.
     */
    public static final int SCHEMA_VERSION = 20;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, each statement skips a table that already exists instead of
        // failing.
        CacheModelDao.createTable(db, ifNotExists);
        PushModelDao.createTable(db, ifNotExists);
        ShoppingListModelDao.createTable(db, ifNotExists);
        BarcodePosterModelDao.createTable(db, ifNotExists);
        BeaconModelDao.createTable(db, ifNotExists);
        ChatModelDao.createTable(db, ifNotExists);
        ImageModelDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CacheModelDao.dropTable(db, ifExists);
        PushModelDao.dropTable(db, ifExists);
        ShoppingListModelDao.dropTable(db, ifExists);
        BarcodePosterModelDao.dropTable(db, ifExists);
        BeaconModelDao.dropTable(db, ifExists);
        ChatModelDao.dropTable(db, ifExists);
        ImageModelDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because onUpgrade is not implemented here; a subclass decides how an older
     * schema is migrated.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false is fine here because onCreate only runs for a database file that has
            // no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // With ifExists true, a drop does not fail when an older schema lacks one of the
            // tables; all stored rows are lost before onCreate rebuilds the empty tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Registration fills the DaoConfig map that newSession hands to each DaoSession; only
     * registered DAO classes get a config.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CacheModelDao.class);
        registerDaoClass(PushModelDao.class);
        registerDaoClass(ShoppingListModelDao.class);
        registerDaoClass(BarcodePosterModelDao.class);
        registerDaoClass(BeaconModelDao.class);
        registerDaoClass(ChatModelDao.class);
        registerDaoClass(ImageModelDao.class);
    }
    
    /**
     * Session scope keeps one entity object per key for as long as the session lives.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
