/*
 * Maps Friend entities to the eight-column FRIEND table through greenDAO's AbstractDao, with the
 * same columns as FOLLOWER minus TYPE. Property ordinals link schema and code: createTable
 * declares columns in ordinal order, bindValues writes field k to parameter k+1, and readKey and
 * the readEntity overloads read cursor column offset+k. updateKeyAfterInsert copies SQLite's rowid
 * into the entity after an insert, so getKey identifies it for later updates and deletes.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FRIEND".
*/
public class FriendDao extends AbstractDao<Friend, Long> {

    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RaveId = new Property(1, String.class, "raveId", false, "RAVE_ID");
        public final static Property ListKey = new Property(2, String.class, "listKey", false, "LIST_KEY");
        /**
         * Without a TYPE column, each ordinal from realname on is one lower than in FollowerDao.
         * For example, realname is 3 here and 4 there, so code copied between the two must shift
         * positions.
         */
        public final static Property Realname = new Property(3, String.class, "realname", false, "REALNAME");
        public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
        public final static Property PImageUrl = new Property(5, String.class, "pImageUrl", false, "P_IMAGE_URL");
        public final static Property DisplayName = new Property(6, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Sources = new Property(7, String.class, "sources", false, "SOURCES");
    };


    public FriendDao(DaoConfig config) {
        super(config);
    }
    
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are nullable text with no uniqueness constraint, so one raveId may occupy
        // several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RAVE_ID\" TEXT," + // 1: raveId
                "\"LIST_KEY\" TEXT," + // 2: listKey
                "\"REALNAME\" TEXT," + // 3: realname
                "\"USERNAME\" TEXT," + // 4: username
                "\"P_IMAGE_URL\" TEXT," + // 5: pImageUrl
                "\"DISPLAY_NAME\" TEXT," + // 6: displayName
                "\"SOURCES\" TEXT);"); // 7: sources
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // Reset every parameter to NULL, so a null field below is written as NULL, not a value
        // from a previous bind on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, letting SQLite assign the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String raveId = entity.getRaveId();
        if (raveId != null) {
            stmt.bindString(2, raveId);
        }
 
        String listKey = entity.getListKey();
        if (listKey != null) {
            stmt.bindString(3, listKey);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(4, realname);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(5, username);
        }
 
        String pImageUrl = entity.getPImageUrl();
        if (pImageUrl != null) {
            stmt.bindString(6, pImageUrl);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(7, displayName);
        }
 
        String sources = entity.getSources();
        if (sources != null) {
            // Example: sources, ordinal 7, binds at position 8, the last FRIEND column.
            stmt.bindString(8, sources);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // The Friend constructor takes values positionally in column order. With offset 0, column
        // 2 becomes listKey and column 7 becomes sources. NULL cells become null.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // raveId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // listKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // realname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pImageUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // displayName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // sources
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Refills an existing instance in place, so the caller's reference stays valid.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRaveId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setListKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRealname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDisplayName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSources(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Friend entity, long rowId) {
        // Example: a Friend inserted with a null id as row 9 has getId() return 9 afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Friend entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update methods rewrite existing FRIEND rows.
        return true;
    }
    
}
