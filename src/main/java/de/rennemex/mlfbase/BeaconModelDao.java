/*
 * Maps BeaconModel objects to the BEACON_MODEL SQLite table for greenDAO's AbstractDao, with the
 * Long id stored in the _id column as key. createTable and dropTable manage the schema; bindValues
 * copies the thirteen fields into statement parameters 1 to 13, readEntity and readKey rebuild
 * them from a cursor starting at a given offset, and updateKeyAfterInsert copies the row id SQLite
 * assigned back into the entity. Property ordinals, CREATE column order, bind positions and cursor
 * offsets share one sequence, so any change to a field has to touch each of them.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BEACON_MODEL".
*/
public class BeaconModelDao extends AbstractDao<BeaconModel, Long> {

    /**
     * Has to stay equal to the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "BEACON_MODEL";

    /**
     * Properties of entity BeaconModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0, marked primary key, column _id; each ordinal doubles as the cursor offset and
         * is one less than the bind position, so RegionExitSound with ordinal 11 is bound at
         * parameter 12 and read from offset + 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Id1 = new Property(1, String.class, "id1", false, "ID1");
        public final static Property Id2 = new Property(2, String.class, "id2", false, "ID2");
        public final static Property Id3 = new Property(3, String.class, "id3", false, "ID3");
        public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property FeatureName = new Property(6, String.class, "featureName", false, "FEATURE_NAME");
        public final static Property FeatureParam = new Property(7, String.class, "featureParam", false, "FEATURE_PARAM");
        public final static Property TitleAnalytics = new Property(8, String.class, "titleAnalytics", false, "TITLE_ANALYTICS");
        public final static Property CloseButtonText = new Property(9, String.class, "closeButtonText", false, "CLOSE_BUTTON_TEXT");
        public final static Property RegionEntrySound = new Property(10, String.class, "regionEntrySound", false, "REGION_ENTRY_SOUND");
        public final static Property RegionExitSound = new Property(11, String.class, "regionExitSound", false, "REGION_EXIT_SOUND");
        /**
         * Declared with int.class, matching the primitive field and the getInt read.
         */
        public final static Property PenaltyInMinutes = new Property(12, int.class, "penaltyInMinutes", false, "PENALTY_IN_MINUTES");
    };


    public BeaconModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is handed to AbstractDao together with the config.
     */
    public BeaconModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, a second creation is a no-op instead of an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite treats an INTEGER PRIMARY KEY column as the rowid, so inserting NULL into _id
        // makes it assign the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"BEACON_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"ID1\" TEXT," + // 1: id1
                "\"ID2\" TEXT," + // 2: id2
                "\"ID3\" TEXT," + // 3: id3
                "\"MESSAGE\" TEXT," + // 4: message
                "\"TITLE\" TEXT," + // 5: title
                "\"FEATURE_NAME\" TEXT," + // 6: featureName
                "\"FEATURE_PARAM\" TEXT," + // 7: featureParam
                "\"TITLE_ANALYTICS\" TEXT," + // 8: titleAnalytics
                "\"CLOSE_BUTTON_TEXT\" TEXT," + // 9: closeButtonText
                "\"REGION_ENTRY_SOUND\" TEXT," + // 10: regionEntrySound
                "\"REGION_EXIT_SOUND\" TEXT," + // 11: regionExitSound
                "\"PENALTY_IN_MINUTES\" INTEGER NOT NULL);"); // 12: penaltyInMinutes
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists the drop succeeds even when the table was never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BEACON_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BeaconModel entity) {
        // Null fields are skipped below, so clearing the bindings first is what leaves their
        // parameters NULL; without it a reused statement would carry the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite chooses the key.
            stmt.bindLong(1, id);
        }
 
        String id1 = entity.getId1();
        if (id1 != null) {
            stmt.bindString(2, id1);
        }
 
        String id2 = entity.getId2();
        if (id2 != null) {
            stmt.bindString(3, id2);
        }
 
        String id3 = entity.getId3();
        if (id3 != null) {
            stmt.bindString(4, id3);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String featureName = entity.getFeatureName();
        if (featureName != null) {
            stmt.bindString(7, featureName);
        }
 
        String featureParam = entity.getFeatureParam();
        if (featureParam != null) {
            stmt.bindString(8, featureParam);
        }
 
        String titleAnalytics = entity.getTitleAnalytics();
        if (titleAnalytics != null) {
            stmt.bindString(9, titleAnalytics);
        }
 
        String closeButtonText = entity.getCloseButtonText();
        if (closeButtonText != null) {
            stmt.bindString(10, closeButtonText);
        }
 
        String regionEntrySound = entity.getRegionEntrySound();
        if (regionEntrySound != null) {
            stmt.bindString(11, regionEntrySound);
        }
 
        String regionExitSound = entity.getRegionExitSound();
        if (regionExitSound != null) {
            stmt.bindString(12, regionExitSound);
        }
        // Bound unconditionally because the field is primitive and its column NOT NULL.
        stmt.bindLong(13, entity.getPenaltyInMinutes());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id, which the Long key type allows.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BeaconModel readEntity(Cursor cursor, int offset) {
        // Every column but the last goes through isNull so SQL NULL becomes Java null; with offset
        // 2, id comes from column 2 and penaltyInMinutes from column 14.
        BeaconModel entity = new BeaconModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id1
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // id2
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // id3
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // message
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // featureName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // featureParam
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // titleAnalytics
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // closeButtonText
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // regionEntrySound
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // regionExitSound
            cursor.getInt(offset + 12) // penaltyInMinutes
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BeaconModel entity, int offset) {
        // Overwrites every field of the given instance in the same order as the constructing
        // overload; the two have to be kept in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId1(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId2(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setId3(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFeatureName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFeatureParam(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTitleAnalytics(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCloseButtonText(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRegionEntrySound(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRegionExitSound(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Read with getInt and no null check, relying on the NOT NULL column.
        entity.setPenaltyInMinutes(cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BeaconModel entity, long rowId) {
        // An insert that SQLite stores as row 42 sets id to 42 on the entity and returns 42 as the
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BeaconModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao the entity can be changed, as the setId call in updateKeyAfterInsert
        // does.
        return true;
    }
    
}
