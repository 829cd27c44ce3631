/*
 * Ties the 25 table DAOs to one SQLite database for greenDAO. Static helpers create or drop every
 * table through each DAO's own createTable and dropTable, and OpenHelper runs the create step when
 * Android's SQLiteOpenHelper makes a new database at SCHEMA_VERSION. The constructor registers
 * each DAO class, which fills the config map the base class keeps. Each newSession call hands that
 * map and the database to a DaoSession with an identity scope. Any DAO added to the schema needs a
 * line in all three lists, or its table or session config will be missing.
 */
package co.midalor.sdk.internal.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 40): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database; a database stored at
     * a lower version triggers onUpgrade when opened.
     */
    public static final int SCHEMA_VERSION = 40;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each call adds one table; with ifNotExists false, a table that already exists makes that
        // statement fail.
        UserDao.createTable(db, ifNotExists);
        ContactSourceDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        AchievementDao.createTable(db, ifNotExists);
        UserApplicationDao.createTable(db, ifNotExists);
        LeaderboardDao.createTable(db, ifNotExists);
        LeaderboardViewDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        GroupMemberDao.createTable(db, ifNotExists);
        GroupApplicationDao.createTable(db, ifNotExists);
        GroupInviteDao.createTable(db, ifNotExists);
        GroupMemberBlockDao.createTable(db, ifNotExists);
        ScoreDao.createTable(db, ifNotExists);
        ActivityDao.createTable(db, ifNotExists);
        AddressFromDao.createTable(db, ifNotExists);
        AddressToDao.createTable(db, ifNotExists);
        ApplicationDao.createTable(db, ifNotExists);
        ResourcesDao.createTable(db, ifNotExists);
        GiftDao.createTable(db, ifNotExists);
        GiftRequestDao.createTable(db, ifNotExists);
        GiftTypeDao.createTable(db, ifNotExists);
        PendingActionDao.createTable(db, ifNotExists);
        FriendDao.createTable(db, ifNotExists);
        FollowerDao.createTable(db, ifNotExists);
        AppDataKeyDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Passing ifExists true lets this run on a database that lacks some of these tables.
        UserDao.dropTable(db, ifExists);
        ContactSourceDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        AchievementDao.dropTable(db, ifExists);
        UserApplicationDao.dropTable(db, ifExists);
        LeaderboardDao.dropTable(db, ifExists);
        LeaderboardViewDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        GroupMemberDao.dropTable(db, ifExists);
        GroupApplicationDao.dropTable(db, ifExists);
        GroupInviteDao.dropTable(db, ifExists);
        GroupMemberBlockDao.dropTable(db, ifExists);
        ScoreDao.dropTable(db, ifExists);
        ActivityDao.dropTable(db, ifExists);
        AddressFromDao.dropTable(db, ifExists);
        AddressToDao.dropTable(db, ifExists);
        ApplicationDao.dropTable(db, ifExists);
        ResourcesDao.dropTable(db, ifExists);
        GiftDao.dropTable(db, ifExists);
        GiftRequestDao.dropTable(db, ifExists);
        GiftTypeDao.dropTable(db, ifExists);
        PendingActionDao.dropTable(db, ifExists);
        FriendDao.dropTable(db, ifExists);
        FollowerDao.dropTable(db, ifExists);
        AppDataKeyDao.dropTable(db, ifExists);
    }

    /**
     * Convenience class for SQLiteOpenHelper that drops all tables on upgrade instead of
     * incrementally upgrading.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passes SCHEMA_VERSION so the framework calls onCreate for a new database and
            // onUpgrade for one stored at a lower version.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is used because onCreate runs only when the database has no tables yet.
            createAllTables(db, false);
        }

    }

    public DaoMaster(SQLiteDatabase db) {
        // The base class keeps the database and version; each registerDaoClass below adds a config
        // entry to daoConfigMap for the sessions to use.
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(ContactSourceDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(AchievementDao.class);
        registerDaoClass(UserApplicationDao.class);
        registerDaoClass(LeaderboardDao.class);
        registerDaoClass(LeaderboardViewDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(GroupMemberDao.class);
        registerDaoClass(GroupApplicationDao.class);
        registerDaoClass(GroupInviteDao.class);
        registerDaoClass(GroupMemberBlockDao.class);
        registerDaoClass(ScoreDao.class);
        registerDaoClass(ActivityDao.class);
        registerDaoClass(AddressFromDao.class);
        registerDaoClass(AddressToDao.class);
        registerDaoClass(ApplicationDao.class);
        registerDaoClass(ResourcesDao.class);
        registerDaoClass(GiftDao.class);
        registerDaoClass(GiftRequestDao.class);
        registerDaoClass(GiftTypeDao.class);
        registerDaoClass(PendingActionDao.class);
        registerDaoClass(FriendDao.class);
        registerDaoClass(FollowerDao.class);
        registerDaoClass(AppDataKeyDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same key returns the same cached
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope instead of the default used above.
        return new DaoSession(db, type, daoConfigMap);
    }

}
