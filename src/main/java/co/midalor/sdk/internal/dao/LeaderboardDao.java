/*
 * Maps Leaderboard objects to rows of the thirteen-column LEADERBOARD table for the greenDAO base
 * class, which calls these overrides to insert, load, refresh and update leaderboards. Besides
 * text and integer columns, it converts two types that SQLite has no native column for.
 * highScoreTimestamp is stored as epoch milliseconds and isAsc as 1 or 0, both in INTEGER columns,
 * and the read methods turn them back into a Date and a Boolean. Properties ordinals, table
 * columns, cursor positions from offset and 1-based statement parameters all follow the same
 * order, id first and latestVersion last.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LEADERBOARD".
*/
public class LeaderboardDao extends AbstractDao<Leaderboard, Long> {

    public static final String TABLENAME = "LEADERBOARD";

    /**
     * Properties of entity Leaderboard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property types tell query code which Java type each column holds; the Date and Boolean
         * properties still map to INTEGER columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Sorter = new Property(4, Integer.class, "sorter", false, "SORTER");
        public final static Property Entries = new Property(5, Integer.class, "entries", false, "ENTRIES");
        public final static Property GlobalPosition = new Property(6, Integer.class, "globalPosition", false, "GLOBAL_POSITION");
        public final static Property ContactsPosition = new Property(7, Integer.class, "contactsPosition", false, "CONTACTS_POSITION");
        public final static Property HighScore = new Property(8, Integer.class, "highScore", false, "HIGH_SCORE");
        public final static Property HighScoreTimestamp = new Property(9, java.util.Date.class, "highScoreTimestamp", false, "HIGH_SCORE_TIMESTAMP");
        public final static Property IsAsc = new Property(10, Boolean.class, "isAsc", false, "IS_ASC");
        public final static Property Version = new Property(11, Integer.class, "version", false, "VERSION");
        public final static Property LatestVersion = new Property(12, Integer.class, "latestVersion", false, "LATEST_VERSION");
    };


    public LeaderboardDao(DaoConfig config) {
        super(config);
    }
    
    public LeaderboardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked for, so without it a second call fails on the
        // existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LEADERBOARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"NAME\" TEXT," + // 2: name
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"SORTER\" INTEGER," + // 4: sorter
                "\"ENTRIES\" INTEGER," + // 5: entries
                "\"GLOBAL_POSITION\" INTEGER," + // 6: globalPosition
                "\"CONTACTS_POSITION\" INTEGER," + // 7: contactsPosition
                "\"HIGH_SCORE\" INTEGER," + // 8: highScore
                "\"HIGH_SCORE_TIMESTAMP\" INTEGER," + // 9: highScoreTimestamp
                "\"IS_ASC\" INTEGER," + // 10: isAsc
                "\"VERSION\" INTEGER," + // 11: version
                "\"LATEST_VERSION\" INTEGER);"); // 12: latestVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Drops the table and every leaderboard row in it; omitting IF EXISTS makes a missing
        // table an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEADERBOARD\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Leaderboard entity) {
        // Clears the previous bindings, since each null field below leaves its parameter untouched
        // and would otherwise reuse the last leaderboard's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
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
            // Integer fields are widened to long for bindLong and read back with getInt, which
            // round-trips any int value.
            stmt.bindLong(5, sorter);
        }
 
        Integer entries = entity.getEntries();
        if (entries != null) {
            stmt.bindLong(6, entries);
        }
 
        Integer globalPosition = entity.getGlobalPosition();
        if (globalPosition != null) {
            stmt.bindLong(7, globalPosition);
        }
 
        Integer contactsPosition = entity.getContactsPosition();
        if (contactsPosition != null) {
            stmt.bindLong(8, contactsPosition);
        }
 
        Integer highScore = entity.getHighScore();
        if (highScore != null) {
            stmt.bindLong(9, highScore);
        }
 
        java.util.Date highScoreTimestamp = entity.getHighScoreTimestamp();
        if (highScoreTimestamp != null) {
            // Stored as milliseconds since the epoch; a Date of 1500 ms binds as 1500 and reads
            // back as the same instant.
            stmt.bindLong(10, highScoreTimestamp.getTime());
        }
 
        Boolean isAsc = entity.getIsAsc();
        if (isAsc != null) {
            // true binds 1 and false binds 0; null binds nothing and leaves NULL, so the column
            // has three states.
            stmt.bindLong(11, isAsc ? 1l: 0l);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(12, version);
        }
 
        Integer latestVersion = entity.getLatestVersion();
        if (latestVersion != null) {
            // latestVersion is column 12 and parameter 13, the last in the statement.
            stmt.bindLong(13, latestVersion);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the _id column at offset is read; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Leaderboard readEntity(Cursor cursor, int offset) {
        // offset is the cursor position of _id; column n of the table is read at offset + n, so
        // with offset 0, isAsc comes from index 10.
        Leaderboard entity = new Leaderboard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sorter
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // entries
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // globalPosition
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // contactsPosition
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // highScore
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // highScoreTimestamp
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isAsc
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // version
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // latestVersion
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Leaderboard entity, int offset) {
        // Refreshes a leaderboard already in memory, setting every field, including nulls, from
        // the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSorter(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setEntries(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setGlobalPosition(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setContactsPosition(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setHighScore(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        // Rebuilds the Date from the stored milliseconds; a NULL column gives null, not the epoch.
        entity.setHighScoreTimestamp(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        // Any non-zero stored value reads as true, so a row holding 2 still yields isAsc true.
        entity.setIsAsc(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setVersion(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLatestVersion(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Leaderboard entity, long rowId) {
        // Copies the rowid SQLite assigned to the INTEGER PRIMARY KEY column back into the entity;
        // for example, a leaderboard inserted with a null id that got rowid 7 ends up with id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Leaderboard entity) {
        if(entity != null) {
            // The key is id; it is null for a null entity or one not yet inserted.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // True permits the base class to write into Leaderboard objects, as updateKeyAfterInsert
        // does.
        return true;
    }
    
}
