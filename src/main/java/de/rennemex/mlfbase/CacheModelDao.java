/*
 * Maps CacheModel objects to the CACHE_MODEL SQLite table for greenDAO's AbstractDao, keyed by the
 * Long id in the _id column. createTable and dropTable manage the schema; bindValues writes the
 * eleven fields into statement parameters 1 to 11, the readEntity and readKey methods rebuild them
 * from a cursor starting at a given offset, and updateKeyAfterInsert puts the SQLite row id back
 * into the entity. Property ordinals, CREATE column order, bind positions and cursor offsets
 * follow one sequence, so a field change has to be made in each place together.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CACHE_MODEL".
*/
public class CacheModelDao extends AbstractDao<CacheModel, Long> {

    /**
     * Has to match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "CACHE_MODEL";

    /**
     * Properties of entity CacheModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor offset and one less than the bind position; true marks _id as
         * the primary key. For example Hash, ordinal 6, is bound at parameter 7 and read from
         * offset + 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FeatureName = new Property(1, String.class, "featureName", false, "FEATURE_NAME");
        public final static Property FeatureType = new Property(2, String.class, "featureType", false, "FEATURE_TYPE");
        public final static Property Category = new Property(3, String.class, "category", false, "CATEGORY");
        public final static Property URL = new Property(4, String.class, "URL", false, "URL");
        public final static Property Value = new Property(5, String.class, "value", false, "VALUE");
        public final static Property Hash = new Property(6, String.class, "hash", false, "HASH");
        public final static Property Priority = new Property(7, int.class, "priority", false, "PRIORITY");
        public final static Property CreatedDate = new Property(8, long.class, "createdDate", false, "CREATED_DATE");
        public final static Property UpdateDate = new Property(9, long.class, "updateDate", false, "UPDATE_DATE");
        /**
         * The last of eleven properties, so the highest ordinal is 10 and the highest bind
         * position 11.
         */
        public final static Property LastUsed = new Property(10, long.class, "lastUsed", false, "LAST_USED");
    };


    public CacheModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to AbstractDao along with the config.
     */
    public CacheModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, creating an existing table is a no-op instead of an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is SQLite's rowid, so a NULL key on insert gets the next id
        // assigned; the four numeric columns after HASH are NOT NULL to match their primitive
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"FEATURE_NAME\" TEXT," + // 1: featureName
                "\"FEATURE_TYPE\" TEXT," + // 2: featureType
                "\"CATEGORY\" TEXT," + // 3: category
                "\"URL\" TEXT," + // 4: URL
                "\"VALUE\" TEXT," + // 5: value
                "\"HASH\" TEXT," + // 6: hash
                "\"PRIORITY\" INTEGER NOT NULL," + // 7: priority
                "\"CREATED_DATE\" INTEGER NOT NULL," + // 8: createdDate
                "\"UPDATE_DATE\" INTEGER NOT NULL," + // 9: updateDate
                "\"LAST_USED\" INTEGER NOT NULL);"); // 10: lastUsed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists the drop does not fail when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CacheModel entity) {
        // Null fields are skipped rather than bound, so clearing first is what leaves their
        // parameters NULL instead of keeping values from an earlier entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, letting SQLite choose the key.
            stmt.bindLong(1, id);
        }
 
        String featureName = entity.getFeatureName();
        if (featureName != null) {
            stmt.bindString(2, featureName);
        }
 
        String featureType = entity.getFeatureType();
        if (featureType != null) {
            stmt.bindString(3, featureType);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(4, category);
        }
 
        String URL = entity.getURL();
        if (URL != null) {
            stmt.bindString(5, URL);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(6, value);
        }
 
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(7, hash);
        }
        // The four primitive fields are bound unconditionally; priority is widened from int to
        // long.
        stmt.bindLong(8, entity.getPriority());
        stmt.bindLong(9, entity.getCreatedDate());
        stmt.bindLong(10, entity.getUpdateDate());
        stmt.bindLong(11, entity.getLastUsed());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key, which the Long type allows.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CacheModel readEntity(Cursor cursor, int offset) {
        // Only the first seven columns are checked with isNull; with offset 1, id comes from
        // column 1 and lastUsed from column 11.
        CacheModel entity = new CacheModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // featureName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // featureType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // category
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // URL
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // value
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // hash
            cursor.getInt(offset + 7), // priority
            cursor.getLong(offset + 8), // createdDate
            cursor.getLong(offset + 9), // updateDate
            cursor.getLong(offset + 10) // lastUsed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CacheModel entity, int offset) {
        // Overwrites every field of an existing instance in the same order as the constructing
        // overload, so both have to change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeatureName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFeatureType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setURL(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHash(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // The four numeric reads skip the null check and rely on the NOT NULL columns.
        entity.setPriority(cursor.getInt(offset + 7));
        entity.setCreatedDate(cursor.getLong(offset + 8));
        entity.setUpdateDate(cursor.getLong(offset + 9));
        entity.setLastUsed(cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CacheModel entity, long rowId) {
        // An insert stored as row 7 sets id to 7 on the entity and returns 7 as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CacheModel entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao the entity can be changed, as the setId call after insert does.
        return true;
    }
    
}
