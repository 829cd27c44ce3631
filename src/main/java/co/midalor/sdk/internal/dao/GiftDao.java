/*
 * Maps Gift objects to rows of the GIFT table for greenDAO's AbstractDao, which calls these
 * overrides to bind insert and update parameters, read rows from a cursor and fill in the key
 * after an insert. Three orderings must stay in step: the Properties ordinals, the column order in
 * createTable, and the 1-based bind indices, which are each ordinal plus one. A null field is left
 * unbound and stored as NULL, and a NULL column reads back as null, so the absent case survives a
 * round trip. The send time travels as epoch milliseconds in an INTEGER column.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GIFT".
*/
public class GiftDao extends AbstractDao<Gift, Long> {

    public static final String TABLENAME = "GIFT";

    /**
     * Properties of entity Gift.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column's position in a cursor row, counted from the offset; plus one,
         * it is the bind index. true marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property TypeKey = new Property(3, String.class, "typeKey", false, "TYPE_KEY");
        public final static Property User = new Property(4, String.class, "user", false, "USER");
        public final static Property TimeSent = new Property(5, java.util.Date.class, "timeSent", false, "TIME_SENT");
        public final static Property Source = new Property(6, String.class, "source", false, "SOURCE");
    };


    public GiftDao(DaoConfig config) {
        super(config);
    }
    
    public GiftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws if GIFT already exists; with true, it leaves an
        // existing table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GIFT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"TYPE\" TEXT," + // 2: type
                "\"TYPE_KEY\" TEXT," + // 3: typeKey
                "\"USER\" TEXT," + // 4: user
                "\"TIME_SENT\" INTEGER," + // 5: timeSent
                "\"SOURCE\" TEXT);"); // 6: source
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GIFT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Gift entity) {
        // Clears values from any earlier use of this statement, so a field that is null now, and
        // so skipped below, is sent as NULL rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the INTEGER PRIMARY KEY unbound, so SQLite assigns a new row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String typeKey = entity.getTypeKey();
        if (typeKey != null) {
            stmt.bindString(4, typeKey);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(5, user);
        }
 
        java.util.Date timeSent = entity.getTimeSent();
        if (timeSent != null) {
            // getTime gives milliseconds since the epoch, e.g. a Date of 1500 ms stores 1500, and
            // readEntity rebuilds the same instant from it.
            stmt.bindLong(6, timeSent.getTime());
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(7, source);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Gift readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+6, so offset lets these columns sit after other columns
        // in a wider cursor row; each NULL becomes a null field.
        Gift entity = new Gift( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // typeKey
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // timeSent
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // source
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Gift entity, int offset) {
        // Overwrites every field of an existing entity from the row, setting fields to null where
        // the columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTypeKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimeSent(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setSource(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Gift entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so later updates and deletes
        // through getKey find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Gift entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
