/*
 * Maps GiftType objects to the GIFT_TYPE table for greenDAO's AbstractDao. The table has only its
 * INTEGER PRIMARY KEY column, so binding, reading and key handling all deal with that one value.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GIFT_TYPE".
*/
public class GiftTypeDao extends AbstractDao<GiftType, Long> {

    public static final String TABLENAME = "GIFT_TYPE";

    /**
     * Properties of entity GiftType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is both the cursor position from the offset and, plus one, bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };


    public GiftTypeDao(DaoConfig config) {
        super(config);
    }
    
    public GiftTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The single column is declared INTEGER PRIMARY KEY, so SQLite uses it as the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"GIFT_TYPE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GIFT_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GiftType entity) {
        // Clears earlier bindings so a null id goes in as NULL and SQLite picks the next row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GiftType readEntity(Cursor cursor, int offset) {
        // The row has one column, so the entity is built from offset+0 alone.
        GiftType entity = new GiftType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GiftType entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected Long updateKeyAfterInsert(GiftType entity, long rowId) {
        // Stores the new row id in the entity, e.g. row id 5 becomes id 5, so getKey returns it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GiftType entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks these entities as mutable, which the setter-based
        // updateKeyAfterInsert and the readEntity overload that fills an existing object rely on.
        return true;
    }
    
}
