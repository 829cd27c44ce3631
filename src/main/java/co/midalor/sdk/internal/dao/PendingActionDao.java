/*
 * Maps PendingAction objects to the PENDING_ACTION table. bindValues writes the id, the raw action
 * bytes as a BLOB and the sent flag as 0 or 1, and readEntity turns those columns back into the
 * same three fields. Unlike the leaderboard DAO, it keeps no session and overrides no attach step,
 * since PendingAction has no relation to resolve. Column positions are shared by the Properties
 * ordinals, CREATE TABLE, the bind indexes (ordinal plus one) and the cursor offsets.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PENDING_ACTION".
*/
public class PendingActionDao extends AbstractDao<PendingAction, Long> {

    public static final String TABLENAME = "PENDING_ACTION";

    /**
     * Properties of entity PendingAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Action = new Property(1, byte[].class, "action", false, "ACTION");
        public final static Property Sent = new Property(2, Boolean.class, "sent", false, "SENT");
    };


    public PendingActionDao(DaoConfig config) {
        super(config);
    }
    
    public PendingActionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ACTION is a BLOB that holds the bytes exactly as set on the entity. SENT is INTEGER
        // because the flag is stored as 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"PENDING_ACTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ACTION\" BLOB," + // 1: action
                "\"SENT\" INTEGER);"); // 2: sent
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PENDING_ACTION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PendingAction entity) {
        // Clearing first matters because null fields are skipped. An action with a null byte array
        // or a null sent flag then gets NULL rather than a value left over from the last bound
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        byte[] action = entity.getAction();
        if (action != null) {
            stmt.bindBlob(2, action);
        }
 
        Boolean sent = entity.getSent();
        if (sent != null) {
            // true goes in as 1 and false as 0. A null flag leaves SENT as NULL, which readEntity
            // turns back into null.
            stmt.bindLong(3, sent ? 1l: 0l);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PendingAction readEntity(Cursor cursor, int offset) {
        // getBlob returns the stored bytes. SENT reads back as true for any nonzero value, false
        // for 0 and null for NULL, so all three states survive a round trip.
        PendingAction entity = new PendingAction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // action
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // sent
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PendingAction entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAction(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setSent(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(PendingAction entity, long rowId) {
        // Stores the new row id on the entity, so a freshly queued action with a null id has its
        // id once the insert is done.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PendingAction entity) {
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
