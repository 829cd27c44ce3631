/*
 * Maps AddressTo objects to rows of the four-column ADDRESS_TO table for greenDAO's AbstractDao.
 * bindValues writes fields to statement slots 1 to 4, and the two readEntity methods read them
 * back from the cursor at offset to offset + 3, in the same column order that createTable
 * declares. An insert with a null id lets SQLite assign the row id, which updateKeyAfterInsert
 * copies into the entity. _queryActivity_AddressToList builds one query on first use and reuses it
 * to list rows matching a TO_ADDRESS_ID.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "ADDRESS_TO".
*/
public class AddressToDao extends AbstractDao<AddressTo, Long> {

    public static final String TABLENAME = "ADDRESS_TO";

    /**
     * Properties of entity AddressTo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's ordinal and must match its position in createTable
         * and in the bind and read methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppUuid = new Property(1, String.class, "appUuid", false, "APP_UUID");
        public final static Property UserUuid = new Property(2, String.class, "userUuid", false, "USER_UUID");
        public final static Property ToAddressId = new Property(3, Long.class, "toAddressId", false, "TO_ADDRESS_ID");
    };

    /**
     * Built lazily by _queryActivity_AddressToList and reused, with a per-thread copy, on each
     * call.
     */
    private Query<AddressTo> activity_AddressToListQuery;

    public AddressToDao(DaoConfig config) {
        super(config);
    }
    
    public AddressToDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ADDRESS_TO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_UUID\" TEXT," + // 1: appUuid
                "\"USER_UUID\" TEXT," + // 2: userUuid
                "\"TO_ADDRESS_ID\" INTEGER);"); // 3: toAddressId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADDRESS_TO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AddressTo entity) {
        // Clearing first turns every field skipped below into NULL, so values left from an earlier
        // entity on this reused statement are not written again.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String appUuid = entity.getAppUuid();
        if (appUuid != null) {
            stmt.bindString(2, appUuid);
        }
 
        String userUuid = entity.getUserUuid();
        if (userUuid != null) {
            stmt.bindString(3, userUuid);
        }
 
        Long toAddressId = entity.getToAddressId();
        if (toAddressId != null) {
            stmt.bindLong(4, toAddressId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the row has no id, such as an entity that has not been inserted.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AddressTo readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order; each null column becomes a null field rather
        // than 0.
        AddressTo entity = new AddressTo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appUuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userUuid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // toAddressId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AddressTo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToAddressId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected Long updateKeyAfterInsert(AddressTo entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so an entity inserted with a
        // null id holds its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AddressTo entity) {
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
    
    /** Internal query to resolve the "activity_AddressToList" to-many relationship of Activity. */
    public List<AddressTo> _queryActivity_AddressToList(Long toAddressId) {
        synchronized (this) {
            // The synchronized block makes concurrent first calls build the shared query only
            // once.
            if (activity_AddressToListQuery == null) {
                QueryBuilder<AddressTo> queryBuilder = queryBuilder();
                // The null is only a placeholder for parameter 0; each call sets the real value
                // below.
                queryBuilder.where(Properties.ToAddressId.eq(null));
                activity_AddressToListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here does not
        // disturb callers on other threads.
        Query<AddressTo> query = activity_AddressToListQuery.forCurrentThread();
        query.setParameter(0, toAddressId);
        return query.list();
    }

}
