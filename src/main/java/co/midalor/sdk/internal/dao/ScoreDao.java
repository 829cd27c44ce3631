/*
 * Maps Score objects to the SCORE table and serves the to-many relation that
 * LeaderboardView.getScoreList reads. Writing and reading follow one column order shared by the
 * Properties ordinals, CREATE TABLE, the bind indexes (ordinal plus one) and the cursor offsets.
 * _queryLeaderboardView_ScoreList builds its query once per DAO, then runs a per-thread copy with
 * the requested view id. It returns every SCORE row whose LEADERBOARD_VIEW_ID equals that id.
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
 * DAO for table "SCORE".
*/
public class ScoreDao extends AbstractDao<Score, Long> {

    public static final String TABLENAME = "SCORE";

    /**
     * Properties of entity Score.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserUuid = new Property(1, String.class, "userUuid", false, "USER_UUID");
        public final static Property UserDisplayName = new Property(2, String.class, "userDisplayName", false, "USER_DISPLAY_NAME");
        public final static Property UserProfileImageUrl = new Property(3, String.class, "userProfileImageUrl", false, "USER_PROFILE_IMAGE_URL");
        public final static Property Score = new Property(4, Integer.class, "score", false, "SCORE");
        public final static Property Position = new Property(5, Integer.class, "position", false, "POSITION");
        /**
         * Ordinal 6 means this column binds at index 7 and is read at offset plus 6;
         * _queryLeaderboardView_ScoreList filters on it.
         */
        public final static Property LeaderboardViewId = new Property(6, Long.class, "leaderboardViewId", false, "LEADERBOARD_VIEW_ID");
    };

    /**
     * Built lazily on the first relation lookup and reused afterwards; creation is guarded by this
     * DAO's monitor.
     */
    private Query<Score> leaderboardView_ScoreListQuery;

    public ScoreDao(DaoConfig config) {
        super(config);
    }
    
    public ScoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LEADERBOARD_VIEW_ID is a plain INTEGER column holding the owning view's id, so the link
        // between the two tables exists only through matching values.
        db.execSQL("CREATE TABLE " + constraint + "\"SCORE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_UUID\" TEXT," + // 1: userUuid
                "\"USER_DISPLAY_NAME\" TEXT," + // 2: userDisplayName
                "\"USER_PROFILE_IMAGE_URL\" TEXT," + // 3: userProfileImageUrl
                "\"SCORE\" INTEGER," + // 4: score
                "\"POSITION\" INTEGER," + // 5: position
                "\"LEADERBOARD_VIEW_ID\" INTEGER);"); // 6: leaderboardViewId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCORE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Score entity) {
        // Clearing first makes skipped null fields go in as NULL, instead of keeping what the
        // previous Score bound to the reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userUuid = entity.getUserUuid();
        if (userUuid != null) {
            stmt.bindString(2, userUuid);
        }
 
        String userDisplayName = entity.getUserDisplayName();
        if (userDisplayName != null) {
            stmt.bindString(3, userDisplayName);
        }
 
        String userProfileImageUrl = entity.getUserProfileImageUrl();
        if (userProfileImageUrl != null) {
            stmt.bindString(4, userProfileImageUrl);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            // Integer fields are widened to long for binding; score has ordinal 4 and binds at
            // index 5.
            stmt.bindLong(5, score);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(6, position);
        }
 
        Long leaderboardViewId = entity.getLeaderboardViewId();
        if (leaderboardViewId != null) {
            // A Score with a null leaderboardViewId is stored with NULL here. An SQL equality test
            // never matches NULL, so the relation query never returns such a row.
            stmt.bindLong(7, leaderboardViewId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Score readEntity(Cursor cursor, int offset) {
        // Reads the columns starting at offset, and each NULL column becomes a null field.
        // leaderboardViewId is read with getLong to match the Long key of LeaderboardView.
        Score entity = new Score( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userUuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userDisplayName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userProfileImageUrl
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // score
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // position
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // leaderboardViewId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Score entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserProfileImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScore(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPosition(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLeaderboardViewId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Score entity, long rowId) {
        // After the insert the entity carries its row id; for example, row 7 makes getId() return
        // 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Score entity) {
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
    
    /** Internal query to resolve the "leaderboardView_ScoreList" to-many relationship of LeaderboardView. */
    public List<Score> _queryLeaderboardView_ScoreList(Long leaderboardViewId) {
        // Locking on the DAO makes the lazy build happen once even when several threads resolve
        // score lists at the same time. Without the lock, two threads could each build and assign
        // a query.
        synchronized (this) {
            if (leaderboardView_ScoreListQuery == null) {
                QueryBuilder<Score> queryBuilder = queryBuilder();
                // The filter compares LEADERBOARD_VIEW_ID with parameter 0, whose value is set on
                // each call below.
                queryBuilder.where(Properties.LeaderboardViewId.eq(null));
                leaderboardView_ScoreListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance. Setting the parameter here
        // therefore does not change the value another thread is about to run with.
        Query<Score> query = leaderboardView_ScoreListQuery.forCurrentThread();
        query.setParameter(0, leaderboardViewId);
        // Runs the query and loads the matching rows. For view id 5 it returns every Score whose
        // leaderboardViewId is 5, or an empty list when there are none.
        return query.list();
    }

}
