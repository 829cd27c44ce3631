/*
 * Maps Achievement to the ACHIEVEMENT table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes an entity into a statement, the readEntity methods rebuild one from a
 * cursor, and updateKeyAfterInsert copies back the row id. The column order in Properties,
 * createTable, bindValues and readEntity must stay the same: property ordinal n is cursor column
 * offset+n and statement parameter n+1.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ACHIEVEMENT".
*/
public class AchievementDao extends AbstractDao<Achievement, Long> {

    public static final String TABLENAME = "ACHIEVEMENT";

    /**
     * Properties of entity Achievement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column index. Only Id is marked as the primary key, and it maps to
         * the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Sorter = new Property(4, Integer.class, "sorter", false, "SORTER");
        public final static Property Unlocked = new Property(5, Boolean.class, "unlocked", false, "UNLOCKED");
        public final static Property ImageUrl = new Property(6, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Uuid = new Property(7, String.class, "uuid", false, "UUID");
    };


    public AchievementDao(DaoConfig config) {
        super(config);
    }
    
    public AchievementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement begins "CREATE TABLE IF NOT EXISTS
        // "ACHIEVEMENT"", so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes _id the SQLite rowid, so a row inserted with a NULL id
        // gets the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"ACHIEVEMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"NAME\" TEXT," + // 2: name
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"SORTER\" INTEGER," + // 4: sorter
                "\"UNLOCKED\" INTEGER," + // 5: unlocked
                "\"IMAGE_URL\" TEXT," + // 6: imageUrl
                "\"UUID\" TEXT);"); // 7: uuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACHIEVEMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Achievement entity) {
        // Clears values left over from the previous entity bound to this reused statement. Any
        // field skipped below because it is null then stays NULL rather than keeping the old
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameters are numbered from 1, so column 0 (_id) is parameter 1. A null id leaves
            // the parameter NULL so SQLite assigns the key.
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        Integer sorter = entity.getSorter();
        if (sorter != null) {
            // The Integer is widened to long because SQLite binds integers only as long.
            stmt.bindLong(5, sorter);
        }
 
        Boolean unlocked = entity.getUnlocked();
        if (unlocked != null) {
            // Stores true as 1 and false as 0. readEntity maps any nonzero value back to true.
            stmt.bindLong(6, unlocked ? 1l: 0l);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(7, imageUrl);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(8, uuid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start. For example, offset 0
        // reads _id from column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Achievement readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, so a NULL stays null in the boxed fields
        // instead of becoming the cursor's 0 or default value.
        Achievement entity = new Achievement( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sorter
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // unlocked
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // imageUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // uuid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Achievement entity, int offset) {
        // Overwrites all eight fields of an existing instance with the row's values, including
        // setting them back to null for NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSorter(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUnlocked(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setImageUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUuid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Achievement entity, long rowId) {
        // For example, inserting an entity with a null id into an empty table gives rowId 1, and
        // afterwards getId returns 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Achievement entity) {
        // A null entity gives a null key rather than throwing.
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
