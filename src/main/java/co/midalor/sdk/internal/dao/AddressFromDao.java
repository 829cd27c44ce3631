/*
 * Maps AddressFrom objects to rows of the four-column ADDRESS_FROM table for greenDAO's
 * AbstractDao. bindValues writes fields to statement slots 1 to 4, and the two readEntity methods
 * read them back from the cursor at offset to offset + 3, in the same column order that
 * createTable declares. An insert with a null id lets SQLite choose the row id, which
 * updateKeyAfterInsert then stores on the entity. _queryActivity_AddressFromList builds one query
 * on first use and reuses it to list rows matching a FROM_ADDRESS_ID.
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
 * DAO for table "ADDRESS_FROM".
*/
public class AddressFromDao extends AbstractDao<AddressFrom, Long> {

    public static final String TABLENAME = "ADDRESS_FROM";

    /**
     * Properties of entity AddressFrom.<br/>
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
        public final static Property FromAddressId = new Property(3, Long.class, "fromAddressId", false, "FROM_ADDRESS_ID");
    };

    /**
     * Built lazily by _queryActivity_AddressFromList and reused, with a per-thread copy, on each
     * call.
     */
    private Query<AddressFrom> activity_AddressFromListQuery;

    public AddressFromDao(DaoConfig config) {
        super(config);
    }
    
    public AddressFromDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ADDRESS_FROM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_UUID\" TEXT," + // 1: appUuid
                "\"USER_UUID\" TEXT," + // 2: userUuid
                "\"FROM_ADDRESS_ID\" INTEGER);"); // 3: fromAddressId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADDRESS_FROM\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AddressFrom entity) {
        // Clearing first turns every field skipped below into NULL, so values from the previous
        // entity bound to this reused statement cannot leak in.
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
 
        Long fromAddressId = entity.getFromAddressId();
        if (fromAddressId != null) {
            stmt.bindLong(4, fromAddressId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the row has no id, such as an entity that was never saved.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AddressFrom readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order; each null column becomes a null field rather
        // than 0.
        AddressFrom entity = new AddressFrom( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appUuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userUuid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // fromAddressId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AddressFrom entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromAddressId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected Long updateKeyAfterInsert(AddressFrom entity, long rowId) {
        // Stores the row id SQLite assigned, so an entity inserted with a null id leaves the
        // insert holding its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AddressFrom entity) {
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
    
    /** Internal query to resolve the "activity_AddressFromList" to-many relationship of Activity. */
    public List<AddressFrom> _queryActivity_AddressFromList(Long fromAddressId) {
        synchronized (this) {
            // The synchronized block makes concurrent first calls build the shared query only
            // once.
            if (activity_AddressFromListQuery == null) {
                QueryBuilder<AddressFrom> queryBuilder = queryBuilder();
                // The null is only a placeholder for parameter 0; each call sets the real value
                // below.
                queryBuilder.where(Properties.FromAddressId.eq(null));
                activity_AddressFromListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here does not
        // disturb callers on other threads.
        Query<AddressFrom> query = activity_AddressFromListQuery.forCurrentThread();
        query.setParameter(0, fromAddressId);
        return query.list();
    }

}
