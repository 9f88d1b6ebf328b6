/*
 * Maps BarcodePosterModel objects to and from the BARCODE_POSTER_MODEL SQLite table for greenDAO's
 * AbstractDao, keyed by the string articleGUID. The static createTable and dropTable manage the
 * schema, bindValues writes the seven fields into statement parameters 1 to 7, and the readEntity
 * and readKey methods rebuild them from cursor columns starting at a caller-given offset. The
 * CREATE column order, the Property ordinals and the bind and cursor positions all follow one
 * sequence, so adding or reordering a field means changing each of them together.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BARCODE_POSTER_MODEL".
*/
public class BarcodePosterModelDao extends AbstractDao<BarcodePosterModel, String> {

    /**
     * Has to stay equal to the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "BARCODE_POSTER_MODEL";

    /**
     * Properties of entity BarcodePosterModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position, reused as the cursor offset; true marks the
         * primary key; the last argument is the SQL column name. For example URL has ordinal 4, is
         * bound at parameter 5 and read from offset + 4.
         */
        public final static Property ArticleGUID = new Property(0, String.class, "articleGUID", true, "ARTICLE_GUID");
        public final static Property FeatureName = new Property(1, String.class, "featureName", false, "FEATURE_NAME");
        public final static Property ArticleNumber = new Property(2, String.class, "articleNumber", false, "ARTICLE_NUMBER");
        public final static Property ItemTitle = new Property(3, String.class, "itemTitle", false, "ITEM_TITLE");
        public final static Property URL = new Property(4, String.class, "URL", false, "URL");
        public final static Property WebUrlField = new Property(5, String.class, "webUrlField", false, "WEB_URL_FIELD");
        public final static Property ScanDate = new Property(6, long.class, "scanDate", false, "SCAN_DATE");
    };


    public BarcodePosterModelDao(DaoConfig config) {
        super(config);
    }
    
    public BarcodePosterModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists is a no-op instead of an
        // SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BARCODE_POSTER_MODEL\" (" + //
                "\"ARTICLE_GUID\" TEXT PRIMARY KEY NOT NULL," + // 0: articleGUID
                "\"FEATURE_NAME\" TEXT," + // 1: featureName
                "\"ARTICLE_NUMBER\" TEXT," + // 2: articleNumber
                "\"ITEM_TITLE\" TEXT," + // 3: itemTitle
                "\"URL\" TEXT," + // 4: URL
                "\"WEB_URL_FIELD\" TEXT," + // 5: webUrlField
                "\"SCAN_DATE\" INTEGER NOT NULL);"); // 6: scanDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists keeps the drop from failing when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BARCODE_POSTER_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BarcodePosterModel entity) {
        // Null fields below are skipped rather than bound, so clearing first is what leaves their
        // parameters NULL; a reused statement would otherwise still hold the previous entity's
        // values.
        stmt.clearBindings();
 
        String articleGUID = entity.getArticleGUID();
        if (articleGUID != null) {
            // Statement parameters are 1-based, one past the Property ordinal.
            stmt.bindString(1, articleGUID);
        }
 
        String featureName = entity.getFeatureName();
        if (featureName != null) {
            stmt.bindString(2, featureName);
        }
 
        String articleNumber = entity.getArticleNumber();
        if (articleNumber != null) {
            stmt.bindString(3, articleNumber);
        }
 
        String itemTitle = entity.getItemTitle();
        if (itemTitle != null) {
            stmt.bindString(4, itemTitle);
        }
 
        String URL = entity.getURL();
        if (URL != null) {
            stmt.bindString(5, URL);
        }
 
        String webUrlField = entity.getWebUrlField();
        if (webUrlField != null) {
            stmt.bindString(6, webUrlField);
        }
        // Bound without a check because the field is primitive and its column is NOT NULL.
        stmt.bindLong(7, entity.getScanDate());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the same layout be read when the entity's columns do not start at cursor
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BarcodePosterModel readEntity(Cursor cursor, int offset) {
        // Each text column is checked with isNull so SQL NULL becomes Java null; with offset 3,
        // articleGUID comes from column 3 and scanDate from column 9.
        BarcodePosterModel entity = new BarcodePosterModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // articleGUID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // featureName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // articleNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // itemTitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // URL
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // webUrlField
            cursor.getLong(offset + 6) // scanDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BarcodePosterModel entity, int offset) {
        // Overwrites every field of an existing instance in the same order as the constructing
        // overload, so the two have to change together.
        entity.setArticleGUID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFeatureName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArticleNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setURL(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWebUrlField(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // No null check here; the NOT NULL column guarantees a value.
        entity.setScanDate(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(BarcodePosterModel entity, long rowId) {
        // The key is the GUID supplied by the caller, not the SQLite row id, so rowId is ignored
        // and the entity is left unchanged; an entity with a null GUID fails the NOT NULL primary
        // key constraint on insert.
        return entity.getArticleGUID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BarcodePosterModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getArticleGUID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that instances of this entity may be changed through their setters.
        return true;
    }
    
}
