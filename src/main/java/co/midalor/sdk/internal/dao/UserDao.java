/*
 * Maps User objects to the 23-column USER table for the greenDAO AbstractDao. bindValues writes an
 * entity into an insert or update statement, and readEntity and readKey rebuild one from a cursor.
 * updateKeyAfterInsert copies the new row id back into the entity. Properties, createTable,
 * bindValues and both readEntity methods all depend on the same column positions, so adding or
 * moving a field means changing every one of them together. Unlike UserApplicationDao, this DAO
 * keeps the DaoSession and hands it to each entity it attaches, which is what enables User's
 * active-entity methods and its relation lookup.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 22 give the cursor column relative to offset; adding one gives the bind
         * index, so Kind at 22 binds at 23.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property DisplayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property FbUid = new Property(6, String.class, "fbUid", false, "FB_UID");
        public final static Property GoogleUid = new Property(7, String.class, "googleUid", false, "GOOGLE_UID");
        public final static Property TwUid = new Property(8, String.class, "twUid", false, "TW_UID");
        public final static Property Gender = new Property(9, String.class, "gender", false, "GENDER");
        /**
         * Date properties are stored as INTEGER milliseconds, not text.
         */
        public final static Property Birthdate = new Property(10, java.util.Date.class, "birthdate", false, "BIRTHDATE");
        public final static Property CreateAt = new Property(11, java.util.Date.class, "createAt", false, "CREATE_AT");
        public final static Property UpdateAt = new Property(12, java.util.Date.class, "updateAt", false, "UPDATE_AT");
        /**
         * Boolean property stored as an INTEGER holding 0 or 1.
         */
        public final static Property IsConfirmed = new Property(13, Boolean.class, "isConfirmed", false, "IS_CONFIRMED");
        public final static Property PImageUrl = new Property(14, String.class, "pImageUrl", false, "P_IMAGE_URL");
        public final static Property PImageSource = new Property(15, String.class, "pImageSource", false, "P_IMAGE_SOURCE");
        public final static Property SourceGameId = new Property(16, String.class, "sourceGameId", false, "SOURCE_GAME_ID");
        public final static Property SourcePublisherId = new Property(17, String.class, "sourcePublisherId", false, "SOURCE_PUBLISHER_ID");
        public final static Property State = new Property(18, String.class, "state", false, "STATE");
        public final static Property ThirdPartyId = new Property(19, String.class, "thirdPartyId", false, "THIRD_PARTY_ID");
        public final static Property ThirdPartySource = new Property(20, String.class, "thirdPartySource", false, "THIRD_PARTY_SOURCE");
        public final static Property UsernameState = new Property(21, String.class, "usernameState", false, "USERNAME_STATE");
        public final static Property Kind = new Property(22, Integer.class, "kind", false, "KIND");
    };

    /**
     * Null when the one-argument constructor is used; attachEntity then passes null to each User,
     * which leaves them detached.
     */
    private DaoSession daoSession;


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor sets daoSession, so only a UserDao built with a session produces
     * entities that can resolve relations.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BIRTHDATE, CREATE_AT, UPDATE_AT, IS_CONFIRMED and KIND are INTEGER columns because dates
        // are stored as milliseconds and the Boolean as 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"USERNAME\" TEXT," + // 2: username
                "\"NAME\" TEXT," + // 3: name
                "\"DISPLAY_NAME\" TEXT," + // 4: displayName
                "\"EMAIL\" TEXT," + // 5: email
                "\"FB_UID\" TEXT," + // 6: fbUid
                "\"GOOGLE_UID\" TEXT," + // 7: googleUid
                "\"TW_UID\" TEXT," + // 8: twUid
                "\"GENDER\" TEXT," + // 9: gender
                "\"BIRTHDATE\" INTEGER," + // 10: birthdate
                "\"CREATE_AT\" INTEGER," + // 11: createAt
                "\"UPDATE_AT\" INTEGER," + // 12: updateAt
                "\"IS_CONFIRMED\" INTEGER," + // 13: isConfirmed
                "\"P_IMAGE_URL\" TEXT," + // 14: pImageUrl
                "\"P_IMAGE_SOURCE\" TEXT," + // 15: pImageSource
                "\"SOURCE_GAME_ID\" TEXT," + // 16: sourceGameId
                "\"SOURCE_PUBLISHER_ID\" TEXT," + // 17: sourcePublisherId
                "\"STATE\" TEXT," + // 18: state
                "\"THIRD_PARTY_ID\" TEXT," + // 19: thirdPartyId
                "\"THIRD_PARTY_SOURCE\" TEXT," + // 20: thirdPartySource
                "\"USERNAME_STATE\" TEXT," + // 21: usernameState
                "\"KIND\" INTEGER);"); // 22: kind
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Null fields are left unbound below, and an unbound parameter is NULL in SQLite. Clearing
        // first means a null field stores NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Each bind index is the Properties ordinal plus one: id (ordinal 0) binds at 1, kind
            // (ordinal 22) at 23.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }
 
        String fbUid = entity.getFbUid();
        if (fbUid != null) {
            stmt.bindString(7, fbUid);
        }
 
        String googleUid = entity.getGoogleUid();
        if (googleUid != null) {
            stmt.bindString(8, googleUid);
        }
 
        String twUid = entity.getTwUid();
        if (twUid != null) {
            stmt.bindString(9, twUid);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(10, gender);
        }
 
        java.util.Date birthdate = entity.getBirthdate();
        if (birthdate != null) {
            // Stored as Date.getTime(). For example, a Date at 1000 ms is stored as 1000, and
            // readEntity rebuilds it with new Date(1000).
            stmt.bindLong(11, birthdate.getTime());
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(12, createAt.getTime());
        }
 
        java.util.Date updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindLong(13, updateAt.getTime());
        }
 
        Boolean isConfirmed = entity.getIsConfirmed();
        if (isConfirmed != null) {
            // true becomes 1 and false becomes 0; null stays unbound and is stored as NULL, so all
            // three states survive a round trip.
            stmt.bindLong(14, isConfirmed ? 1l: 0l);
        }
 
        String pImageUrl = entity.getPImageUrl();
        if (pImageUrl != null) {
            stmt.bindString(15, pImageUrl);
        }
 
        String pImageSource = entity.getPImageSource();
        if (pImageSource != null) {
            stmt.bindString(16, pImageSource);
        }
 
        String sourceGameId = entity.getSourceGameId();
        if (sourceGameId != null) {
            stmt.bindString(17, sourceGameId);
        }
 
        String sourcePublisherId = entity.getSourcePublisherId();
        if (sourcePublisherId != null) {
            stmt.bindString(18, sourcePublisherId);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(19, state);
        }
 
        String thirdPartyId = entity.getThirdPartyId();
        if (thirdPartyId != null) {
            stmt.bindString(20, thirdPartyId);
        }
 
        String thirdPartySource = entity.getThirdPartySource();
        if (thirdPartySource != null) {
            stmt.bindString(21, thirdPartySource);
        }
 
        String usernameState = entity.getUsernameState();
        if (usernameState != null) {
            stmt.bindString(22, usernameState);
        }
 
        Integer kind = entity.getKind();
        if (kind != null) {
            // The Integer is unboxed and widened to long for bindLong; readEntity reads it back
            // with getInt.
            stmt.bindLong(23, kind);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        // The base class calls this for loaded and inserted entities; handing over the session
        // lets that User's delete, update, refresh and getUserApplications work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order. Swapping two String columns here would still
        // compile but would put the values into the wrong fields.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fbUid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // googleUid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // twUid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // gender
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // birthdate
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // createAt
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // updateAt
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isConfirmed
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // pImageUrl
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // pImageSource
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // sourceGameId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // sourcePublisherId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // state
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // thirdPartyId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // thirdPartySource
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // usernameState
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22) // kind
        );
        // The returned User has no session yet; it gets one only when the base class attaches it.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Used to refresh an existing instance; each setter is called, so a NULL column clears the
        // field instead of keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFbUid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGoogleUid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTwUid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGender(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBirthdate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setCreateAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setUpdateAt(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        // Any non-zero stored value reads as true; bindValues only ever writes 0 or 1.
        entity.setIsConfirmed(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setPImageUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPImageSource(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSourceGameId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSourcePublisherId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setState(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setThirdPartyId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setThirdPartySource(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUsernameState(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setKind(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
     }
    
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Stores SQLite's new row id in the entity, so the key used later by update, delete and
        // getUserApplications is set.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(User entity) {
        // A null entity gives a null key rather than a NullPointerException.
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
