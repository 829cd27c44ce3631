/*
 * Maps UserApplication objects to the USER_APPLICATION table for the greenDAO AbstractDao. The
 * base class calls bindValues to write an entity into a statement, and readEntity or readKey to
 * rebuild one from a cursor row. Those methods must follow the column order declared in Properties
 * and createTable. The DAO also serves User.getUserApplications through
 * _queryUser_UserApplications, which builds one parameterised query on first use and reuses it
 * afterwards.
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
 * DAO for table "USER_APPLICATION".
*/
public class UserApplicationDao extends AbstractDao<UserApplication, Long> {

    public static final String TABLENAME = "USER_APPLICATION";

    /**
     * Properties of entity UserApplication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column's position in a cursor row relative to offset; adding one
         * gives its bind index in statements.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property ApplicationUuid = new Property(2, String.class, "applicationUuid", false, "APPLICATION_UUID");
    };

    /**
     * Built once and shared by all callers; each call takes a per-thread copy with
     * forCurrentThread before setting the parameter, so threads do not overwrite each other's user
     * id.
     */
    private Query<UserApplication> user_UserApplicationsQuery;

    public UserApplicationDao(DaoConfig config) {
        super(config);
    }
    
    public UserApplicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the call succeeds on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id SQLite's rowid alias, so an insert with a null id lets
        // SQLite pick the key, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_APPLICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"APPLICATION_UUID\" TEXT);"); // 2: applicationUuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_APPLICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserApplication entity) {
        // The statement is reused across entities and null fields are skipped below. Without this
        // reset, a null field would keep the previous entity's bound value instead of being NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are one-based: id binds at 1, userId at 2 and applicationUuid at 3.
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        String applicationUuid = entity.getApplicationUuid();
        if (applicationUuid != null) {
            stmt.bindString(3, applicationUuid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of the entity's first column in the cursor. For example, with offset
        // 3 the _id value is read from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserApplication readEntity(Cursor cursor, int offset) {
        UserApplication entity = new UserApplication( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // applicationUuid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserApplication entity, int offset) {
        // Every setter is called, so a NULL column clears the field instead of leaving the old
        // value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setApplicationUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected Long updateKeyAfterInsert(UserApplication entity, long rowId) {
        // Copies SQLite's new row id into the entity so that a later update or delete finds the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserApplication entity) {
        // A null entity yields a null key rather than throwing.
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
    
    /** Internal query to resolve the "user_UserApplications" to-many relationship of User. */
    public List<UserApplication> _queryUser_UserApplications(Long userId) {
        synchronized (this) {
            // The lock makes concurrent first calls build only one query; the null passed to eq is
            // just the placeholder for parameter 0.
            if (user_UserApplicationsQuery == null) {
                QueryBuilder<UserApplication> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserId.eq(null));
                user_UserApplicationsQuery = queryBuilder.build();
            }
        }
        Query<UserApplication> query = user_UserApplicationsQuery.forCurrentThread();
        // Parameter 0 is the USER_ID placeholder from the where clause above.
        query.setParameter(0, userId);
        // Runs the query on every call; User.getUserApplications is what keeps the result.
        return query.list();
    }

}
