/*
 * Maps ImageModel objects to the IMAGE_MODEL table through greenDAO's AbstractDao keyed by Long.
 * Each field has one position shared by the Properties ordinal, the createTable column, the
 * statement slot (position plus one) and the cursor offset, so all four must change together.
 * Writes go through bindValues and then updateKeyAfterInsert; reads go through readKey and the two
 * readEntity forms.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "IMAGE_MODEL".
*/
public class ImageModelDao extends AbstractDao<ImageModel, Long> {

    public static final String TABLENAME = "IMAGE_MODEL";

    /**
     * Properties of entity ImageModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Both the property name and the column name are URL, the same as the entity's upper-case
         * field.
         */
        public final static Property URL = new Property(1, String.class, "URL", false, "URL");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property Modified = new Property(3, long.class, "modified", false, "MODIFIED");
        public final static Property ExpirationDate = new Property(4, long.class, "expirationDate", false, "EXPIRATION_DATE");
    };


    public ImageModelDao(DaoConfig config) {
        super(config);
    }
    
    public ImageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // URL and HASH may be NULL; MODIFIED and EXPIRATION_DATE are NOT NULL because they come
        // from primitive long fields, which hold 0 when never set.
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"URL\" TEXT," + // 1: URL
                "\"HASH\" TEXT," + // 2: hash
                "\"MODIFIED\" INTEGER NOT NULL," + // 3: modified
                "\"EXPIRATION_DATE\" INTEGER NOT NULL);"); // 4: expirationDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ImageModel entity) {
        // Cleared first so a null string leaves its slot as NULL instead of carrying a value over
        // from an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String URL = entity.getURL();
        if (URL != null) {
            stmt.bindString(2, URL);
        }
 
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(3, hash);
        }
        // The two longs are bound with no null check; an entity that never set them stores 0.
        stmt.bindLong(4, entity.getModified());
        stmt.bindLong(5, entity.getExpirationDate());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ImageModel readEntity(Cursor cursor, int offset) {
        // Field i is read at cursor index offset + i; only the nullable columns are tested with
        // isNull.
        ImageModel entity = new ImageModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // URL
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hash
            cursor.getLong(offset + 3), // modified
            cursor.getLong(offset + 4) // expirationDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImageModel entity, int offset) {
        // Refreshes an existing instance in place, with the same column mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setURL(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModified(cursor.getLong(offset + 3));
        entity.setExpirationDate(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ImageModel entity, long rowId) {
        // Writes the row id back into the entity, so a null id becomes the key SQLite chose.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ImageModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
