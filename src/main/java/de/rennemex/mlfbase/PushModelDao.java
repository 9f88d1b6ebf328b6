/*
 * Maps PushModel objects to the PUSH_MODEL table with greenDAO's AbstractDao and a Long key. Ten
 * columns share one order across the Properties ordinals, the createTable list, statement slots 1
 * to 10 and cursor offsets 0 to 9, so a new field must go in the same place in each. The base
 * class calls bindValues before it runs an insert or update, updateKeyAfterInsert after an insert,
 * and readKey or readEntity for each row it loads.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PUSH_MODEL".
*/
public class PushModelDao extends AbstractDao<PushModel, Long> {

    public static final String TABLENAME = "PUSH_MODEL";

    /**
     * Properties of entity PushModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, field name, key flag and column name, which
         * queries use to refer to columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FeatureName = new Property(1, String.class, "featureName", false, "FEATURE_NAME");
        public final static Property FeatureParam = new Property(2, String.class, "featureParam", false, "FEATURE_PARAM");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
        public final static Property CloseButtonText = new Property(5, String.class, "closeButtonText", false, "CLOSE_BUTTON_TEXT");
        /**
         * Boolean properties are declared with boolean.class but are kept in INTEGER columns
         * holding 0 or 1.
         */
        public final static Property DialogOpened = new Property(6, boolean.class, "dialogOpened", false, "DIALOG_OPENED");
        public final static Property ModuleWithMarkOpened = new Property(7, boolean.class, "moduleWithMarkOpened", false, "MODULE_WITH_MARK_OPENED");
        public final static Property IsBeaconNotification = new Property(8, boolean.class, "isBeaconNotification", false, "IS_BEACON_NOTIFICATION");
        public final static Property DateTimeReceived = new Property(9, long.class, "dateTimeReceived", false, "DATE_TIME_RECEIVED");
    };


    public PushModelDao(DaoConfig config) {
        super(config);
    }
    
    public PushModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Only the key and the string columns allow NULL; the flag and time columns are NOT NULL
        // because their fields are primitives.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"FEATURE_NAME\" TEXT," + // 1: featureName
                "\"FEATURE_PARAM\" TEXT," + // 2: featureParam
                "\"TITLE\" TEXT," + // 3: title
                "\"MESSAGE\" TEXT," + // 4: message
                "\"CLOSE_BUTTON_TEXT\" TEXT," + // 5: closeButtonText
                "\"DIALOG_OPENED\" INTEGER NOT NULL," + // 6: dialogOpened
                "\"MODULE_WITH_MARK_OPENED\" INTEGER NOT NULL," + // 7: moduleWithMarkOpened
                "\"IS_BEACON_NOTIFICATION\" INTEGER NOT NULL," + // 8: isBeaconNotification
                "\"DATE_TIME_RECEIVED\" INTEGER NOT NULL);"); // 9: dateTimeReceived
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PushModel entity) {
        // Resetting the bindings first keeps a null string from inheriting the previous entity's
        // value on a reused statement, so its slot stays NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id, slot 1 stays NULL and SQLite picks the rowid for the INTEGER PRIMARY KEY
        // column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String featureName = entity.getFeatureName();
        if (featureName != null) {
            stmt.bindString(2, featureName);
        }
 
        String featureParam = entity.getFeatureParam();
        if (featureParam != null) {
            stmt.bindString(3, featureParam);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
 
        String closeButtonText = entity.getCloseButtonText();
        if (closeButtonText != null) {
            stmt.bindString(6, closeButtonText);
        }
        // Flags become 1L or 0L; dialogOpened true with the other two false binds 1, 0, 0 to slots
        // 7, 8 and 9.
        stmt.bindLong(7, entity.getDialogOpened() ? 1L: 0L);
        stmt.bindLong(8, entity.getModuleWithMarkOpened() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsBeaconNotification() ? 1L: 0L);
        // Slot 10 is the last column, ordinal 9 plus one.
        stmt.bindLong(10, entity.getDateTimeReceived());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key alone at offset, returning null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PushModel readEntity(Cursor cursor, int offset) {
        // Values are read from offset + 0 through offset + 9 in constructor order; with offset 0,
        // dateTimeReceived comes from column 9. Any nonzero flag column reads as true.
        PushModel entity = new PushModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // featureName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // featureParam
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // message
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // closeButtonText
            cursor.getShort(offset + 6) != 0, // dialogOpened
            cursor.getShort(offset + 7) != 0, // moduleWithMarkOpened
            cursor.getShort(offset + 8) != 0, // isBeaconNotification
            cursor.getLong(offset + 9) // dateTimeReceived
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushModel entity, int offset) {
        // Same mapping as the method above, but writes into an existing instance and overwrites
        // all ten fields, id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeatureName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFeatureParam(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCloseButtonText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDialogOpened(cursor.getShort(offset + 6) != 0);
        entity.setModuleWithMarkOpened(cursor.getShort(offset + 7) != 0);
        entity.setIsBeaconNotification(cursor.getShort(offset + 8) != 0);
        entity.setDateTimeReceived(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PushModel entity, long rowId) {
        // Stores the row id on the entity so later updates and deletes reach the inserted row,
        // then returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PushModel entity) {
        // Gives null for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that entities of this type are mutable, as their setters and the in-place
        // readEntity show.
        return true;
    }
    
}
