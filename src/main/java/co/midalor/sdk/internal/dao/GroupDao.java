/*
 * Maps Group objects to rows of the GROUPS table for greenDAO's AbstractDao, which calls these
 * overrides to bind statement parameters, build or refresh entities from cursor rows and fill in
 * the key after an insert. The twelve columns follow one order, shared by the Properties ordinals,
 * CREATE TABLE and the bind indices (ordinal plus one). The five Boolean flags live in INTEGER
 * columns as 1 or 0. A null flag is stored as NULL and read back as null, so all three states
 * survive a round trip.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUPS".
*/
public class GroupDao extends AbstractDao<Group, Long> {

    /**
     * Not "GROUP": greenDAO 1.3 writes table names unquoted into its INSERT, SELECT and UPDATE
     * statements, and GROUP is an SQL keyword.
     */
    public static final String TABLENAME = "GROUPS";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * _id is the only primary-key property; its ordinal 0 is the cursor column at the offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property GroupId = new Property(2, String.class, "groupId", false, "GROUP_ID");
        public final static Property DisplayName = new Property(3, String.class, "displayName", false, "DISPLAY_NAME");
        /**
         * Boolean.class here pairs with the INTEGER column and the 1/0 conversion in bindValues
         * and readEntity.
         */
        public final static Property IsPrivate = new Property(4, Boolean.class, "isPrivate", false, "IS_PRIVATE");
        public final static Property IsVisible = new Property(5, Boolean.class, "isVisible", false, "IS_VISIBLE");
        public final static Property IsClosed = new Property(6, Boolean.class, "isClosed", false, "IS_CLOSED");
        public final static Property IsAdmin = new Property(7, Boolean.class, "isAdmin", false, "IS_ADMIN");
        public final static Property AccountHandle = new Property(8, String.class, "accountHandle", false, "ACCOUNT_HANDLE");
        public final static Property AppId = new Property(9, String.class, "appId", false, "APP_ID");
        public final static Property Scope = new Property(10, String.class, "scope", false, "SCOPE");
        /**
         * Ordinal 11 is the last column, so a Group row spans offset through offset+11 in a
         * cursor.
         */
        public final static Property IsUserMember = new Property(11, Boolean.class, "isUserMember", false, "IS_USER_MEMBER");
    };


    public GroupDao(DaoConfig config) {
        super(config);
    }
    
    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Decides whether an existing GROUPS table is kept as is or makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The quoted name here must match TABLENAME, the name greenDAO builds its other statements
        // from.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUPS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"GROUP_ID\" TEXT," + // 2: groupId
                "\"DISPLAY_NAME\" TEXT," + // 3: displayName
                "\"IS_PRIVATE\" INTEGER," + // 4: isPrivate
                "\"IS_VISIBLE\" INTEGER," + // 5: isVisible
                "\"IS_CLOSED\" INTEGER," + // 6: isClosed
                "\"IS_ADMIN\" INTEGER," + // 7: isAdmin
                "\"ACCOUNT_HANDLE\" TEXT," + // 8: accountHandle
                "\"APP_ID\" TEXT," + // 9: appId
                "\"SCOPE\" TEXT," + // 10: scope
                "\"IS_USER_MEMBER\" INTEGER);"); // 11: isUserMember
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Uses the same quoted GROUPS name as createTable.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUPS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // Clears earlier bindings so each field left unbound below, including any null flag, is
        // written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(3, groupId);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(4, displayName);
        }
 
        Boolean isPrivate = entity.getIsPrivate();
        if (isPrivate != null) {
            // A true flag binds 1 and false binds 0, e.g. isPrivate false stores 0 in IS_PRIVATE.
            stmt.bindLong(5, isPrivate ? 1l: 0l);
        }
 
        Boolean isVisible = entity.getIsVisible();
        if (isVisible != null) {
            stmt.bindLong(6, isVisible ? 1l: 0l);
        }
 
        Boolean isClosed = entity.getIsClosed();
        if (isClosed != null) {
            stmt.bindLong(7, isClosed ? 1l: 0l);
        }
 
        Boolean isAdmin = entity.getIsAdmin();
        if (isAdmin != null) {
            stmt.bindLong(8, isAdmin ? 1l: 0l);
        }
 
        String accountHandle = entity.getAccountHandle();
        if (accountHandle != null) {
            stmt.bindString(9, accountHandle);
        }
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(10, appId);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(11, scope);
        }
 
        Boolean isUserMember = entity.getIsUserMember();
        if (isUserMember != null) {
            // isUserMember is stored like the other flags even though it never comes from JSON, so
            // the local membership mark persists across reads.
            stmt.bindLong(12, isUserMember ? 1l: 0l);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id column at the offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // Builds the entity from columns offset through offset+11 in constructor order, with the
        // same NULL-to-null and flag rules as the refresh overload below.
        Group entity = new Group( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // displayName
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isPrivate
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isVisible
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isClosed
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isAdmin
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // accountHandle
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // appId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // scope
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // isUserMember
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        // Refreshes an existing Group in place, setting each field from its column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDisplayName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // getShort(...) != 0 turns any nonzero stored value into true, not only 1, so 0 reads as
        // false and NULL stays null.
        entity.setIsPrivate(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsVisible(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsClosed(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsAdmin(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setAccountHandle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setScope(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsUserMember(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(Group entity, long rowId) {
        // Sets the id SQLite assigned on insert, so getKey returns it and later updates target
        // this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Group entity) {
        // A null entity gives a null key; an entity not yet inserted also gives null because its
        // id is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Group as mutable, which the setter-based key assignment and refresh
        // rely on.
        return true;
    }
    
}
