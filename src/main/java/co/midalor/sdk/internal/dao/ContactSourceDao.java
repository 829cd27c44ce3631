/*
 * Maps ContactSource entities to the three-column CONTACT_SOURCE table through greenDAO's
 * AbstractDao. Properties fixes each column's ordinal, and that ordinal drives both directions:
 * bindValues writes field k to statement parameter k+1, while readKey and the readEntity overloads
 * read cursor column offset+k. After an insert, updateKeyAfterInsert copies SQLite's rowid into
 * the entity, so later updates and deletes find its row.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONTACT_SOURCE".
*/
public class ContactSourceDao extends AbstractDao<ContactSource, Long> {

    public static final String TABLENAME = "CONTACT_SOURCE";

    /**
     * Properties of entity ContactSource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the column order in createTable, since both bind and read
         * positions are derived from them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Source = new Property(2, String.class, "source", false, "SOURCE");
    };


    public ContactSourceDao(DaoConfig config) {
        super(config);
    }
    
    public ContactSourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID and SOURCE have no NOT NULL or UNIQUE constraint, so the same userId and source
        // pair can be stored in several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_SOURCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"SOURCE\" TEXT);"); // 2: source
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_SOURCE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContactSource entity) {
        // Clearing first makes every parameter NULL, so a null field below stays NULL rather than
        // reusing a value from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String source = entity.getSource();
        if (source != null) {
            // Example: source, ordinal 2, binds at position 3, matching the SOURCE column.
            stmt.bindString(3, source);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ContactSource readEntity(Cursor cursor, int offset) {
        // With offset 0, userId is read from column 1 and source from column 2. A NULL cell yields
        // null, not an empty string.
        ContactSource entity = new ContactSource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // source
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ContactSource entity, int offset) {
        // Overwrites each field of an existing instance in place, so a refreshed entity keeps its
        // object identity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSource(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected Long updateKeyAfterInsert(ContactSource entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ContactSource entity) {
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
