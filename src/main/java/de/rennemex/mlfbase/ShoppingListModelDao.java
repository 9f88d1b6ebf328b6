/*
 * Maps ShoppingListModel objects to the SHOPPING_LIST_MODEL table with greenDAO's AbstractDao and
 * a Long key. Twelve columns share one order across the Properties ordinals, the createTable list,
 * statement slots 1 to 12 and cursor offsets 0 to 11, so any added or moved field must change in
 * all four places. Unlike the other entity DAOs, every column here accepts NULL, so bindValues
 * skips each null field and both readEntity forms test each column with isNull before reading it.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SHOPPING_LIST_MODEL".
*/
public class ShoppingListModelDao extends AbstractDao<ShoppingListModel, Long> {

    public static final String TABLENAME = "SHOPPING_LIST_MODEL";

    /**
     * Properties of entity ShoppingListModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The id column is named _id and flagged as the key; every other property uses a nullable
         * object type.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemName = new Property(1, String.class, "itemName", false, "ITEM_NAME");
        /**
         * Integer.class matches the boxed field and the isNull check used when reading this
         * column.
         */
        public final static Property Quantity = new Property(2, Integer.class, "quantity", false, "QUANTITY");
        public final static Property MinQuantity = new Property(3, Integer.class, "minQuantity", false, "MIN_QUANTITY");
        public final static Property MaxQuantity = new Property(4, Integer.class, "maxQuantity", false, "MAX_QUANTITY");
        public final static Property QuantityStep = new Property(5, Integer.class, "quantityStep", false, "QUANTITY_STEP");
        public final static Property QuantityUnit = new Property(6, String.class, "quantityUnit", false, "QUANTITY_UNIT");
        public final static Property Origin = new Property(7, String.class, "origin", false, "ORIGIN");
        public final static Property CellMode = new Property(8, Integer.class, "cellMode", false, "CELL_MODE");
        public final static Property ArticleGuid = new Property(9, String.class, "articleGuid", false, "ARTICLE_GUID");
        public final static Property FromModule = new Property(10, String.class, "fromModule", false, "FROM_MODULE");
        /**
         * eanNumber is kept as TEXT, so the string is stored as given, leading zeros included.
         */
        public final static Property EanNumber = new Property(11, String.class, "eanNumber", false, "EAN_NUMBER");
    };


    public ShoppingListModelDao(DaoConfig config) {
        super(config);
    }
    
    public ShoppingListModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // No column besides the key is NOT NULL, so a row may hold NULL in every other column.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SHOPPING_LIST_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"ITEM_NAME\" TEXT," + // 1: itemName
                "\"QUANTITY\" INTEGER," + // 2: quantity
                "\"MIN_QUANTITY\" INTEGER," + // 3: minQuantity
                "\"MAX_QUANTITY\" INTEGER," + // 4: maxQuantity
                "\"QUANTITY_STEP\" INTEGER," + // 5: quantityStep
                "\"QUANTITY_UNIT\" TEXT," + // 6: quantityUnit
                "\"ORIGIN\" TEXT," + // 7: origin
                "\"CELL_MODE\" INTEGER," + // 8: cellMode
                "\"ARTICLE_GUID\" TEXT," + // 9: articleGuid
                "\"FROM_MODULE\" TEXT," + // 10: fromModule
                "\"EAN_NUMBER\" TEXT);"); // 11: eanNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Passing ifExists false makes execSQL throw when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOPPING_LIST_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ShoppingListModel entity) {
        // Clearing first matters because many slots below may be skipped; without it a reused
        // statement would keep an earlier entity's values in those slots instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String itemName = entity.getItemName();
        if (itemName != null) {
            stmt.bindString(2, itemName);
        }
 
        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            // Integer values unbox and widen to long for bindLong; quantity 3 binds 3L to slot 3.
            stmt.bindLong(3, quantity);
        }
 
        Integer minQuantity = entity.getMinQuantity();
        if (minQuantity != null) {
            stmt.bindLong(4, minQuantity);
        }
 
        Integer maxQuantity = entity.getMaxQuantity();
        if (maxQuantity != null) {
            stmt.bindLong(5, maxQuantity);
        }
 
        Integer quantityStep = entity.getQuantityStep();
        if (quantityStep != null) {
            stmt.bindLong(6, quantityStep);
        }
 
        String quantityUnit = entity.getQuantityUnit();
        if (quantityUnit != null) {
            stmt.bindString(7, quantityUnit);
        }
 
        String origin = entity.getOrigin();
        if (origin != null) {
            stmt.bindString(8, origin);
        }
 
        // cellMode goes to slot 9, one past its ordinal 8, as every field does.
        Integer cellMode = entity.getCellMode();
        if (cellMode != null) {
            stmt.bindLong(9, cellMode);
        }
 
        String articleGuid = entity.getArticleGuid();
        if (articleGuid != null) {
            stmt.bindString(10, articleGuid);
        }
 
        String fromModule = entity.getFromModule();
        if (fromModule != null) {
            stmt.bindString(11, fromModule);
        }
 
        String eanNumber = entity.getEanNumber();
        if (eanNumber != null) {
            // Slot 12 is the last column; an entity with only itemName set binds slot 2 and leaves
            // every other slot NULL, the id included.
            stmt.bindString(12, eanNumber);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, giving null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ShoppingListModel readEntity(Cursor cursor, int offset) {
        // Column i is read at offset + i; each Integer column is tested with isNull first so NULL
        // becomes null and not a number. With offset 2, itemName comes from cursor column 3.
        ShoppingListModel entity = new ShoppingListModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // itemName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // quantity
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // minQuantity
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // maxQuantity
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // quantityStep
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // quantityUnit
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // origin
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // cellMode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // articleGuid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fromModule
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // eanNumber
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShoppingListModel entity, int offset) {
        // Writes every field of an existing instance, so a NULL column resets that field to null
        // even if it held a value before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQuantity(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMinQuantity(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMaxQuantity(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setQuantityStep(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setQuantityUnit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOrigin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCellMode(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setArticleGuid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFromModule(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEanNumber(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ShoppingListModel entity, long rowId) {
        // Puts the row id into the entity's id; for an insert with a null id this is the key
        // SQLite chose.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ShoppingListModel entity) {
        // Returns null for a null entity as well as for one whose id has not been set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Marks entities of this type as mutable, matching the setters and the in-place
        // readEntity.
        return true;
    }
    
}
