/*
 * Maps LeaderboardView objects to rows of the LEADERBOARD_VIEW table through the AbstractDao base
 * class, which calls bindValues to write rows and readKey and readEntity to read them back. One
 * column order is shared by the Properties ordinals, the CREATE TABLE statement, the 1-based bind
 * indexes (ordinal plus one) and the cursor offsets (offset plus ordinal), so adding or moving a
 * column means changing all four together. attachEntity hands an entity the DaoSession, which
 * LeaderboardView.getScoreList needs in order to reach ScoreDao and load its scores.
 */
package co.midalor.sdk.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LEADERBOARD_VIEW".
*/
public class LeaderboardViewDao extends AbstractDao<LeaderboardView, Long> {

    public static final String TABLENAME = "LEADERBOARD_VIEW";

    /**
     * Properties of entity LeaderboardView.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LeaderboardKey = new Property(1, String.class, "leaderboardKey", false, "LEADERBOARD_KEY");
        public final static Property QPage = new Property(2, Integer.class, "qPage", false, "Q_PAGE");
        public final static Property QPageSize = new Property(3, Integer.class, "qPageSize", false, "Q_PAGE_SIZE");
        public final static Property QUserUuid = new Property(4, String.class, "qUserUuid", false, "Q_USER_UUID");
        public final static Property QScore = new Property(5, Integer.class, "qScore", false, "Q_SCORE");
        public final static Property QAdjacent = new Property(6, Integer.class, "qAdjacent", false, "Q_ADJACENT");
        public final static Property QIsFriends = new Property(7, Boolean.class, "qIsFriends", false, "Q_IS_FRIENDS");
    };

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * attachEntity passes that null on, and getScoreList on such an entity throws DaoException.
     */
    private DaoSession daoSession;


    public LeaderboardViewDao(DaoConfig config) {
        super(config);
    }
    
    public LeaderboardViewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the id the SQLite rowid, so a row inserted with no id
        // gets a new one. Q_IS_FRIENDS is INTEGER because the flag is stored as 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"LEADERBOARD_VIEW\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LEADERBOARD_KEY\" TEXT," + // 1: leaderboardKey
                "\"Q_PAGE\" INTEGER," + // 2: qPage
                "\"Q_PAGE_SIZE\" INTEGER," + // 3: qPageSize
                "\"Q_USER_UUID\" TEXT," + // 4: qUserUuid
                "\"Q_SCORE\" INTEGER," + // 5: qScore
                "\"Q_ADJACENT\" INTEGER," + // 6: qAdjacent
                "\"Q_IS_FRIENDS\" INTEGER);"); // 7: qIsFriends
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEADERBOARD_VIEW\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LeaderboardView entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound. Clearing first is what makes a null field become a NULL column instead of keeping
        // the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String leaderboardKey = entity.getLeaderboardKey();
        if (leaderboardKey != null) {
            stmt.bindString(2, leaderboardKey);
        }
 
        Integer qPage = entity.getQPage();
        if (qPage != null) {
            // Bind indexes are 1-based: qPage has ordinal 2 and binds at index 3.
            stmt.bindLong(3, qPage);
        }
 
        Integer qPageSize = entity.getQPageSize();
        if (qPageSize != null) {
            stmt.bindLong(4, qPageSize);
        }
 
        String qUserUuid = entity.getQUserUuid();
        if (qUserUuid != null) {
            stmt.bindString(5, qUserUuid);
        }
 
        Integer qScore = entity.getQScore();
        if (qScore != null) {
            stmt.bindLong(6, qScore);
        }
 
        Integer qAdjacent = entity.getQAdjacent();
        if (qAdjacent != null) {
            stmt.bindLong(7, qAdjacent);
        }
 
        Boolean qIsFriends = entity.getQIsFriends();
        if (qIsFriends != null) {
            // true is stored as 1 and false as 0; a null qIsFriends leaves the column NULL.
            stmt.bindLong(8, qIsFriends ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(LeaderboardView entity) {
        super.attachEntity(entity);
        // Runs after the base attach so the entity can later resolve its score list through the
        // session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is _id; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LeaderboardView readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code can read
        // rows whose columns follow other columns. Each NULL column becomes a null field.
        // Q_IS_FRIENDS is read with getShort, and any nonzero value becomes true: 1 reads as true
        // and 0 as false.
        LeaderboardView entity = new LeaderboardView( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // leaderboardKey
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // qPage
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // qPageSize
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // qUserUuid
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // qScore
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // qAdjacent
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // qIsFriends
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LeaderboardView entity, int offset) {
        // Refreshes an existing object in place. Every field is overwritten, and a NULL column
        // sets its field to null, so no old values survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLeaderboardKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQPage(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setQPageSize(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setQUserUuid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQScore(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setQAdjacent(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setQIsFriends(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(LeaderboardView entity, long rowId) {
        // Copies the SQLite row id into the entity. For example, a view inserted with a null id
        // and given row 42 afterwards reports getId() 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LeaderboardView entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that rows of this table may be updated in place.
        return true;
    }
    
}
