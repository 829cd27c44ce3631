/*
 * Checks the greenDAO cache schema the SDK opens. The entity DAOs must store and query rows,
 * relations must resolve through their foreign keys, a schema version change must wipe the data,
 * active entities must update, refresh and delete themselves, to-many lists must stay cached until
 * reset, and Jackson must map server JSON onto the entities. Before each test, open creates a
 * writable database and a DaoSession; the schema test calls open again after lowering the stored
 * version, and close shuts the database after each test. Most checks delete what they insert, so
 * later checks in the same test start from empty tables.
 */
package co.midalor.sdk.internal.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import co.midalor.sdk.internal.db.DbOpenHelper;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's cache database as RaveSystemManager opens it: DbOpenHelper on "rave-core-db", a
 * DaoMaster over it and a session from that master.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {
    /**
     * The same name is used every time, so reopening in the schema test reaches the same database.
     */
    private static final String DB_NAME = "rave-core-db";
    /**
     * The value stored in USER's kind column and matched by the raw query and the raw delete
     * below.
     */
    private static final int FRIEND_KIND = 1;

    private SQLiteDatabase db;
    private DaoSession session;

    @Before
    public void open() {
        // A null cursor factory selects the default. getWritableDatabase creates the schema, or
        // upgrades it when the stored version differs.
        db = new DbOpenHelper(RuntimeEnvironment.getApplication(), DB_NAME, null).getWritableDatabase();
        // The session's identity scope is why the queries below return the very instance that was
        // inserted.
        session = new DaoMaster(db).newSession();
    }

    @After
    public void close() {
        db.close();
    }

    /** Inserts the entity, finds it again by cond, deletes it and checks the table is empty. */
    private static <T> void roundTrip(AbstractDao<T, Long> dao, T entity, WhereCondition cond) {
        // assertSame holds because the identity scope hands back the inserted object. The
        // condition must match only that row, because unique fails on more than one result.
        dao.insert(entity);
        assertSame(entity, dao.queryBuilder().where(cond).unique());
        dao.delete(entity);
        // A count of zero also assumes the table was empty before the insert.
        assertEquals(0, dao.count());
    }

    @Test
    public void storesQueriesAndDeletesEveryEntity() {
        Group group = new Group();
        group.setKey("chess");
        group.setDisplayName("Chess club");
        group.setIsUserMember(true);
        // Each entity is built with a null id so that insert assigns the key, and each condition
        // matches a value the entity was given.
        roundTrip(session.getGroupDao(), group, GroupDao.Properties.IsUserMember.eq(true));
        GroupMember member = new GroupMember(null, "chess", "u1", null, null, null, null, "owner");
        roundTrip(session.getGroupMemberDao(), member, GroupMemberDao.Properties.Uuid.eq("u1"));
        roundTrip(session.getGroupApplicationDao(), new GroupApplication(null, "chess", "u1", null, null, null, null, "now"),
                GroupApplicationDao.Properties.Key.eq("chess"));
        roundTrip(session.getGroupInviteDao(), new GroupInvite(null, "chess", "u1", null, null, null, null, "now"),
                GroupInviteDao.Properties.Uuid.eq("u1"));
        roundTrip(session.getGroupMemberBlockDao(), new GroupMemberBlock(null, "chess", "u2", null, null, null, null),
                GroupMemberBlockDao.Properties.Key.eq("chess"));
        roundTrip(session.getAchievementDao(), new Achievement(null, "win", "Win", null, 1, true, null, "a1"),
                AchievementDao.Properties.Unlocked.eq(true));
        roundTrip(session.getLeaderboardDao(), new Leaderboard(null, "lb", "LB", null, 1, 3, null, null, 10, new Date(), false, 2, 2),
                LeaderboardDao.Properties.Version.eq(2));
        roundTrip(session.getContactSourceDao(), new ContactSource(null, "u1", "facebook"), ContactSourceDao.Properties.Source.eq("facebook"));
        roundTrip(session.getGiftDao(), new Gift(null, "g1", "t1", "coin", "u1", new Date(), "gift"), GiftDao.Properties.Uuid.eq("g1"));
        roundTrip(session.getGiftRequestDao(), new GiftRequest(null, "r1", "t1", "coin", "u1", new Date()), GiftRequestDao.Properties.Uuid.eq("r1"));
        roundTrip(session.getPendingActionDao(), new PendingAction(null, new byte[] {1, 2}, false), PendingActionDao.Properties.Sent.eq(false));
        roundTrip(session.getFriendDao(), new Friend(null, "u1", "app._friends", "Real", "user", null, "Shown", "gg"),
                FriendDao.Properties.ListKey.eq("app._friends"));
        roundTrip(session.getFollowerDao(), new Follower(null, "u1", "app._followers", "follower", "Real", "user", null, "Shown", "gg"),
                FollowerDao.Properties.Type.eq("follower"));
        // These entities carry only an id, so they are found by the explicit id 7.
        roundTrip(session.getDeviceDao(), new Device(7L), DeviceDao.Properties.Id.eq(7L));
        roundTrip(session.getGiftTypeDao(), new GiftType(7L), GiftTypeDao.Properties.Id.eq(7L));
        roundTrip(session.getAppDataKeyDao(), new AppDataKey(7L), AppDataKeyDao.Properties.Id.eq(7L));

        // A leaderboard view and its page of scores, found by the view's query fields.
        LeaderboardView view = new LeaderboardView(null, "lb", 1, 25, null, -1, -1, true);
        session.getLeaderboardViewDao().insert(view);
        // The scores point to the view through the id that insert has just set on it, and
        // insertInTx writes both scores in one transaction.
        session.getScoreDao().insertInTx(new Score(null, "u1", "One", null, 30, 1, view.getId()),
                new Score(null, "u2", "Two", null, 20, 2, view.getId()));
        // The view is found by its query fields: page 1, size 25, no user uuid, -1 for score and
        // adjacent, and the friends flag set.
        LeaderboardView found = session.getLeaderboardViewDao().queryBuilder()
                .where(LeaderboardViewDao.Properties.LeaderboardKey.eq("lb"), LeaderboardViewDao.Properties.QPage.eq(1),
                        LeaderboardViewDao.Properties.QPageSize.eq(25), LeaderboardViewDao.Properties.QUserUuid.isNull(),
                        LeaderboardViewDao.Properties.QScore.eq(-1), LeaderboardViewDao.Properties.QAdjacent.eq(-1),
                        LeaderboardViewDao.Properties.QIsFriends.eq(true)).unique();
        // getScoreList loads the scores through the view's id, returning u1 and then u2.
        assertEquals(Arrays.asList("u1", "u2"), Arrays.asList(found.getScoreList().get(0).getUserUuid(), found.getScoreList().get(1).getUserUuid()));
        assertEquals(2, session.getScoreDao().queryBuilder().where(ScoreDao.Properties.LeaderboardViewId.eq(view.getId())).list().size());
        // The scores are deleted first and then the view, leaving both tables empty.
        session.getScoreDao().deleteInTx(found.getScoreList());
        session.getLeaderboardViewDao().delete(found);

        // An activity's sender and recipient addresses.
        Activity activity = new Activity(5L);
        // The activity uses the fixed id 5, which the address rows below carry as their parent
        // key.
        session.getActivityDao().insert(activity);
        session.getAddressFromDao().insert(new AddressFrom(null, "app", "u1", 5L));
        session.getAddressToDao().insertInTx(new AddressTo(null, "app", "u2", 5L), new AddressTo(null, "app", "u3", 5L));
        // Both address lists are loaded from those rows when first read.
        assertEquals("u1", activity.getAddressFromList().get(0).getUserUuid());
        assertEquals(2, activity.getAddressToList().size());
        session.getAddressFromDao().deleteInTx(activity.getAddressFromList());
        session.getAddressToDao().deleteInTx(activity.getAddressToList());
        session.getActivityDao().delete(activity);

        // A friend linked to an application, read back with RaveMeCache's join over USER and
        // USER_APPLICATION and removed with its raw delete on USER.
        User user = new User();
        user.setUuid("u1");
        user.setKind(FRIEND_KIND);
        session.getUserDao().insert(user);
        // The link row takes the id that insert set on the user.
        session.getUserApplicationDao().insert(new UserApplication(null, user.getId(), "app1"));
        assertEquals("app1", user.getUserApplications().get(0).getApplicationUuid());
        // queryRaw appends this text to the DAO's own select from USER aliased T, so the text
        // joins USER_APPLICATION and the ? is bound to app1.
        List<User> friends = session.getUserDao().queryRaw(", USER_APPLICATION WHERE T." + UserDao.Properties.Kind.columnName + " = "
                + FRIEND_KIND + " AND T._id = USER_APPLICATION." + UserApplicationDao.Properties.UserId.columnName
                + " AND USER_APPLICATION." + UserApplicationDao.Properties.ApplicationUuid.columnName + " = ?", "app1");
        assertSame(user, friends.get(0));
        assertSame(user, session.getUserDao().queryBuilder().where(UserDao.Properties.Uuid.eq("u1")).unique());
        session.getUserApplicationDao().deleteInTx(user.getUserApplications());
        db.delete("USER", UserDao.Properties.Kind.columnName + "=" + FRIEND_KIND + " AND " + UserDao.Properties.Id.columnName + " NOT IN ()", null);
        // The raw delete bypasses the DAO, but count reads the table, so it sees zero rows.
        assertEquals(0, session.getUserDao().count());

        // An application stores its resources row first and keeps that row's id.
        Application app = new Application(3L, null);
        app.setResources(new Resources(9L));
        // insertOrReplace returns the row id, 9 here, which becomes the application's resId.
        app.setResId(session.getResourcesDao().insertOrReplace(app.getResources()));
        session.getApplicationDao().insertOrReplace(app);
        // clear empties the identity scope, so load reads the row from the table and resolves the
        // resources from the stored resId rather than from the object set above.
        session.clear();
        assertEquals(Long.valueOf(9L), session.getApplicationDao().load(3L).getResources().getId());
        session.getApplicationDao().deleteAll();
        session.getResourcesDao().deleteAll();
    }

    @Test
    public void schemaVersionChangeDropsAndRecreatesAllTables() {
        // This row must not survive the version change.
        session.getFriendDao().insert(new Friend(null, "u1", "app._friends", null, null, null, null, null));
        // With the stored version one below the schema version, reopening makes the helper
        // upgrade.
        db.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        db.close();

        // Reopening runs the upgrade, which sets the current version and recreates the tables
        // empty; the new friend table still accepts an insert.
        open();
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        assertEquals(0, session.getFriendDao().count());
        // A Friend whose fields are all null can still be inserted.
        session.getFriendDao().insert(new Friend());
        assertEquals(1, session.getFriendDao().count());
    }

    @Test
    public void insertSetsKeyAndAttachesForActiveEntityCalls() {
        User cached = new User();
        cached.setUuid("u1");
        cached.setName("Old");
        // insert sets the generated id on the entity and attaches it to the session, and update,
        // refresh and delete on the entity itself depend on that.
        session.getUserDao().insert(cached);
        assertTrue(cached.getId() != null);

        // Active update, as saveUserPartial does on a cached user.
        cached.setName("New");
        cached.update();
        cached.setName("Unsaved");
        // refresh reloads the row and discards the unsaved name, leaving "New".
        cached.refresh();
        assertEquals("New", cached.getName());

        // saveUser reuses the cached id, so insertOrReplace replaces the row instead of adding one.
        User incoming = new User();
        incoming.setUuid("u1");
        incoming.setId(cached.getId());
        session.getUserDao().insertOrReplace(incoming);
        // Because the id is the same, the row is replaced and the table still holds one row.
        assertEquals(1, session.getUserDao().count());
        // Deleting through the cached instance removes that single row by its id.
        cached.delete();
        assertEquals(0, session.getUserDao().count());
    }

    @Test
    public void toManyListIsCachedUntilReset() {
        LeaderboardView view = new LeaderboardView(null, "lb", 1, 25, null, -1, -1, false);
        session.getLeaderboardViewDao().insert(view);
        session.getScoreDao().insert(new Score(null, "u1", null, null, 30, 1, view.getId()));
        assertEquals(1, view.getScoreList().size());

        // Deleting the rows does not change the list already loaded on the entity, so the next
        // read still shows u1 even though only u2 is in the table.
        session.getScoreDao().deleteInTx(view.getScoreList());
        session.getScoreDao().insert(new Score(null, "u2", null, null, 20, 1, view.getId()));
        assertEquals("u1", view.getScoreList().get(0).getUserUuid());
        // resetScoreList drops the cached list, so the next get queries the table again.
        view.resetScoreList();
        assertEquals("u2", view.getScoreList().get(0).getUserUuid());
    }

    @Test
    public void jsonNamesFollowServerKeysAndNeverSetTheRowId() throws Exception {
        // A default mapper: the unknown key does not fail the read, and id 77 is not copied into
        // the row id.
        ObjectMapper mapper = new ObjectMapper();
        Group group = mapper.readValue("{\"id\":77,\"key\":\"chess\",\"group_id\":\"g-1\",\"display_name\":\"Chess\","
                + "\"is_private\":true,\"is_admin\":false,\"unknown\":1}", Group.class);
        assertNull(group.getId());
        assertEquals("g-1", group.getGroupId());
        assertEquals("Chess", group.getDisplayName());
        assertTrue(group.getIsPrivate());

        User user = mapper.readValue("{\"uuid\":\"u1\",\"display_name\":\"One\",\"profile_image_url\":\"p\",\"is_confirmed\":true}", User.class);
        // profile_image_url is read into the PImageUrl property.
        assertEquals("p", user.getPImageUrl());
        assertTrue(user.getIsConfirmed());

        // DeleteContact sends a User holding only its uuid.
        User networkUser = new User();
        networkUser.setUuid("u1");
        // Null fields are left out when writing, so only uuid appears.
        assertEquals("{\"uuid\":\"u1\"}", mapper.writeValueAsString(networkUser));

        Score score = mapper.readValue("{\"user_uuid\":\"u1\",\"user_display_name\":\"One\",\"score\":5,\"position\":2}", Score.class);
        // The server's position field arrives as an Integer, here 2.
        assertEquals(Integer.valueOf(2), score.getPosition());
        assertEquals("One", score.getUserDisplayName());
    }
}
