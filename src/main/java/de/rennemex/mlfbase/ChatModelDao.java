/*
 * Maps ChatModel objects to and from the CHAT_MODEL SQLite table through greenDAO's AbstractDao
 * with a Long key. The Properties ordinals, the createTable column list, the statement slots
 * (ordinal plus one) and the cursor offsets all follow one column order, so a new or moved field
 * must change in each of them. On insert the base class binds values, runs the statement and
 * passes the new row id to updateKeyAfterInsert; on load it reads rows back through readKey and
 * readEntity.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CHAT_MODEL".
*/
public class ChatModelDao extends AbstractDao<ChatModel, Long> {

    public static final String TABLENAME = "CHAT_MODEL";

    /**
     * Properties of entity ChatModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key property, as the true flag marks, and its column is named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, int.class, "messageId", false, "MESSAGE_ID");
        public final static Property Message = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property PartnerId = new Property(3, String.class, "partnerId", false, "PARTNER_ID");
        public final static Property IsMe = new Property(4, boolean.class, "isMe", false, "IS_ME");
        public final static Property IsUnread = new Property(5, boolean.class, "isUnread", false, "IS_UNREAD");
        public final static Property Created = new Property(6, long.class, "created", false, "CREATED");
    };


    public ChatModelDao(DaoConfig config) {
        super(config);
    }
    
    public ChatModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone; with false a second call makes
        // execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"MESSAGE_ID\" INTEGER NOT NULL," + // 1: messageId
                "\"MESSAGE\" TEXT," + // 2: message
                "\"PARTNER_ID\" TEXT," + // 3: partnerId
                "\"IS_ME\" INTEGER NOT NULL," + // 4: isMe
                "\"IS_UNREAD\" INTEGER NOT NULL," + // 5: isUnread
                "\"CREATED\" INTEGER NOT NULL);"); // 6: created
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChatModel entity) {
        // Clearing first means that a slot skipped below for a null value binds NULL and does not
        // keep a value from an earlier entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns a fresh rowid to the INTEGER PRIMARY KEY
        // column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMessageId());
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        String partnerId = entity.getPartnerId();
        if (partnerId != null) {
            stmt.bindString(4, partnerId);
        }
        // Flags are stored as 1 or 0 because SQLite has no boolean type; readEntity turns any
        // nonzero value back into true.
        stmt.bindLong(5, entity.getIsMe() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsUnread() ? 1L: 0L);
        stmt.bindLong(7, entity.getCreated());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChatModel readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so field i comes from offset +
        // i; with offset 3, messageId is read from column 4.
        ChatModel entity = new ChatModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // messageId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // message
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // partnerId
            cursor.getShort(offset + 4) != 0, // isMe
            cursor.getShort(offset + 5) != 0, // isUnread
            cursor.getLong(offset + 6) // created
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatModel entity, int offset) {
        // Overwrites every field of an existing instance, including setting id to null when the
        // key column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.getInt(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPartnerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsMe(cursor.getShort(offset + 4) != 0);
        entity.setIsUnread(cursor.getShort(offset + 5) != 0);
        entity.setCreated(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChatModel entity, long rowId) {
        // Copies the row id into the entity so later updates and deletes reach the same row; an
        // entity inserted with id 42 gets 42 back.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatModel entity) {
        // Yields null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that instances can be changed after creation, as the setters and the in-place
        // readEntity allow.
        return true;
    }
    
}
