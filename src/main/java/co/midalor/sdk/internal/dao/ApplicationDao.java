/*
 * Persists Application entities in the two-column APPLICATION table via greenDAO's AbstractDao,
 * mapping id to _id and resId to RES_ID. Unlike the key-only DAOs, it keeps the DaoSession and
 * hands it to each entity in attachEntity, which lets Application.getResources resolve its
 * Resources row lazily. bindValues, readKey and both readEntity overloads depend on the column
 * positions declared in Properties.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "APPLICATION".
*/
public class ApplicationDao extends AbstractDao<Application, Long> {

    public static final String TABLENAME = "APPLICATION";

    /**
     * Properties of entity Application.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ResId = new Property(1, Long.class, "resId", false, "RES_ID");
    };

    /**
     * Null when the config-only constructor is used. In that case attached entities get a null
     * session, and getResources throws.
     */
    private DaoSession daoSession;


    public ApplicationDao(DaoConfig config) {
        super(config);
    }
    
    public ApplicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // RES_ID is a plain INTEGER with no foreign key constraint, so the database itself does
        // not tie it to a Resources row.
        db.execSQL("CREATE TABLE " + constraint + "\"APPLICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RES_ID\" INTEGER);"); // 1: resId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPLICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Application entity) {
        // Reset all parameters so null fields bind as NULL instead of keeping values from a prior
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long resId = entity.getResId();
        // The bind position is the Property ordinal plus one: resId, ordinal 1, goes to parameter
        // 2.
        if (resId != null) {
            stmt.bindLong(2, resId);
        }
    }

    @Override
    protected void attachEntity(Application entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so each entity this DAO hands out carries the session that
        // getResources needs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Application readEntity(Cursor cursor, int offset) {
        // Column k of this entity is read at offset+k. For example, with offset 0, resId comes
        // from cursor column 1. Null cells become null Longs rather than 0.
        Application entity = new Application( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // resId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Application entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Application entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Application entity) {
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
