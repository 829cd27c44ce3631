/*
 * Builds and holds one data-access object for each of twenty-five entity types over a single
 * SQLite database, on top of the greenDAO session base class. The constructor takes a map of
 * per-DAO configurations and works through it in a fixed order. It clones each entry, gives the
 * clone an identity scope of the requested type, builds the DAO on that clone with this session as
 * its owner, and registers every DAO under its entity class. After construction the DAOs never
 * change: callers fetch them through getters, and clear empties every per-DAO identity scope
 * without touching the database.
 */
package co.midalor.sdk.internal.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * One session per database handle and identity-scope type; because each configuration is cloned,
 * the cached entity objects of this session are kept apart from those of other sessions built from
 * the same map.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configurations from the constructor's map; each holds the identity
     * scope its DAO caches entities in, and clear reaches the scopes through these fields.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig contactSourceDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig achievementDaoConfig;
    private final DaoConfig userApplicationDaoConfig;
    private final DaoConfig leaderboardDaoConfig;
    private final DaoConfig leaderboardViewDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig groupApplicationDaoConfig;
    private final DaoConfig groupInviteDaoConfig;
    private final DaoConfig groupMemberBlockDaoConfig;
    private final DaoConfig scoreDaoConfig;
    private final DaoConfig activityDaoConfig;
    private final DaoConfig addressFromDaoConfig;
    private final DaoConfig addressToDaoConfig;
    private final DaoConfig applicationDaoConfig;
    private final DaoConfig resourcesDaoConfig;
    private final DaoConfig giftDaoConfig;
    private final DaoConfig giftRequestDaoConfig;
    private final DaoConfig giftTypeDaoConfig;
    private final DaoConfig pendingActionDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig followerDaoConfig;
    private final DaoConfig appDataKeyDaoConfig;

    /**
     * One DAO per entity type, created once in the constructor and returned as-is by the getters,
     * so every caller on the same session shares the same DAO and the same cache.
     */
    private final UserDao userDao;
    private final ContactSourceDao contactSourceDao;
    private final DeviceDao deviceDao;
    private final AchievementDao achievementDao;
    private final UserApplicationDao userApplicationDao;
    private final LeaderboardDao leaderboardDao;
    private final LeaderboardViewDao leaderboardViewDao;
    private final GroupDao groupDao;
    private final GroupMemberDao groupMemberDao;
    private final GroupApplicationDao groupApplicationDao;
    private final GroupInviteDao groupInviteDao;
    private final GroupMemberBlockDao groupMemberBlockDao;
    private final ScoreDao scoreDao;
    private final ActivityDao activityDao;
    private final AddressFromDao addressFromDao;
    private final AddressToDao addressToDao;
    private final ApplicationDao applicationDao;
    private final ResourcesDao resourcesDao;
    private final GiftDao giftDao;
    private final GiftRequestDao giftRequestDao;
    private final GiftTypeDao giftTypeDao;
    private final PendingActionDao pendingActionDao;
    private final FriendDao friendDao;
    private final FollowerDao followerDao;
    private final AppDataKeyDao appDataKeyDao;

    /**
     * db goes to the base class, type picks the kind of identity scope made for every DAO, and
     * daoConfigMap must hold an entry for each of the twenty-five DAO classes; a missing entry
     * makes get return null, and the clone call then throws a NullPointerException before any DAO
     * exists.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps the database handle for the whole session; Java requires this call
        // before any field is set.
        super(db);

        // Cloning leaves the map's entry untouched, so the identity scope set up next is attached
        // to this session's copy and not to the shared configuration.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // Must run before the matching DAO is built below, because a greenDAO DAO takes its
        // identity scope from its config when it is constructed.
        userDaoConfig.initIdentityScope(type);

        contactSourceDaoConfig = daoConfigMap.get(ContactSourceDao.class).clone();
        contactSourceDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        achievementDaoConfig = daoConfigMap.get(AchievementDao.class).clone();
        achievementDaoConfig.initIdentityScope(type);

        userApplicationDaoConfig = daoConfigMap.get(UserApplicationDao.class).clone();
        userApplicationDaoConfig.initIdentityScope(type);

        leaderboardDaoConfig = daoConfigMap.get(LeaderboardDao.class).clone();
        leaderboardDaoConfig.initIdentityScope(type);

        leaderboardViewDaoConfig = daoConfigMap.get(LeaderboardViewDao.class).clone();
        leaderboardViewDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        groupApplicationDaoConfig = daoConfigMap.get(GroupApplicationDao.class).clone();
        groupApplicationDaoConfig.initIdentityScope(type);

        groupInviteDaoConfig = daoConfigMap.get(GroupInviteDao.class).clone();
        groupInviteDaoConfig.initIdentityScope(type);

        groupMemberBlockDaoConfig = daoConfigMap.get(GroupMemberBlockDao.class).clone();
        groupMemberBlockDaoConfig.initIdentityScope(type);

        scoreDaoConfig = daoConfigMap.get(ScoreDao.class).clone();
        scoreDaoConfig.initIdentityScope(type);

        activityDaoConfig = daoConfigMap.get(ActivityDao.class).clone();
        activityDaoConfig.initIdentityScope(type);

        addressFromDaoConfig = daoConfigMap.get(AddressFromDao.class).clone();
        addressFromDaoConfig.initIdentityScope(type);

        addressToDaoConfig = daoConfigMap.get(AddressToDao.class).clone();
        addressToDaoConfig.initIdentityScope(type);

        applicationDaoConfig = daoConfigMap.get(ApplicationDao.class).clone();
        applicationDaoConfig.initIdentityScope(type);

        resourcesDaoConfig = daoConfigMap.get(ResourcesDao.class).clone();
        resourcesDaoConfig.initIdentityScope(type);

        giftDaoConfig = daoConfigMap.get(GiftDao.class).clone();
        giftDaoConfig.initIdentityScope(type);

        giftRequestDaoConfig = daoConfigMap.get(GiftRequestDao.class).clone();
        giftRequestDaoConfig.initIdentityScope(type);

        giftTypeDaoConfig = daoConfigMap.get(GiftTypeDao.class).clone();
        giftTypeDaoConfig.initIdentityScope(type);

        pendingActionDaoConfig = daoConfigMap.get(PendingActionDao.class).clone();
        pendingActionDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        followerDaoConfig = daoConfigMap.get(FollowerDao.class).clone();
        followerDaoConfig.initIdentityScope(type);

        appDataKeyDaoConfig = daoConfigMap.get(AppDataKeyDao.class).clone();
        appDataKeyDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope; each also receives this session so
        // it can refer back to it.
        userDao = new UserDao(userDaoConfig, this);
        contactSourceDao = new ContactSourceDao(contactSourceDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        achievementDao = new AchievementDao(achievementDaoConfig, this);
        userApplicationDao = new UserApplicationDao(userApplicationDaoConfig, this);
        leaderboardDao = new LeaderboardDao(leaderboardDaoConfig, this);
        leaderboardViewDao = new LeaderboardViewDao(leaderboardViewDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        groupApplicationDao = new GroupApplicationDao(groupApplicationDaoConfig, this);
        groupInviteDao = new GroupInviteDao(groupInviteDaoConfig, this);
        groupMemberBlockDao = new GroupMemberBlockDao(groupMemberBlockDaoConfig, this);
        scoreDao = new ScoreDao(scoreDaoConfig, this);
        activityDao = new ActivityDao(activityDaoConfig, this);
        addressFromDao = new AddressFromDao(addressFromDaoConfig, this);
        addressToDao = new AddressToDao(addressToDaoConfig, this);
        applicationDao = new ApplicationDao(applicationDaoConfig, this);
        resourcesDao = new ResourcesDao(resourcesDaoConfig, this);
        giftDao = new GiftDao(giftDaoConfig, this);
        giftRequestDao = new GiftRequestDao(giftRequestDaoConfig, this);
        giftTypeDao = new GiftTypeDao(giftTypeDaoConfig, this);
        pendingActionDao = new PendingActionDao(pendingActionDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        followerDao = new FollowerDao(followerDaoConfig, this);
        appDataKeyDao = new AppDataKeyDao(appDataKeyDaoConfig, this);

        // Registration maps each entity class to its DAO, which lets the base class's generic
        // methods, such as insert given an entity or load given an entity class, find the right
        // DAO; an entity class left out here would fail in those methods.
        registerDao(User.class, userDao);
        registerDao(ContactSource.class, contactSourceDao);
        registerDao(Device.class, deviceDao);
        registerDao(Achievement.class, achievementDao);
        registerDao(UserApplication.class, userApplicationDao);
        registerDao(Leaderboard.class, leaderboardDao);
        registerDao(LeaderboardView.class, leaderboardViewDao);
        registerDao(Group.class, groupDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(GroupApplication.class, groupApplicationDao);
        registerDao(GroupInvite.class, groupInviteDao);
        registerDao(GroupMemberBlock.class, groupMemberBlockDao);
        registerDao(Score.class, scoreDao);
        registerDao(Activity.class, activityDao);
        registerDao(AddressFrom.class, addressFromDao);
        registerDao(AddressTo.class, addressToDao);
        registerDao(Application.class, applicationDao);
        registerDao(Resources.class, resourcesDao);
        registerDao(Gift.class, giftDao);
        registerDao(GiftRequest.class, giftRequestDao);
        registerDao(GiftType.class, giftTypeDao);
        registerDao(PendingAction.class, pendingActionDao);
        registerDao(Friend.class, friendDao);
        registerDao(Follower.class, followerDao);
        registerDao(AppDataKey.class, appDataKeyDao);
    }
    
    /**
     * Empties the in-memory identity scope of every DAO, so later loads build fresh objects from
     * the database instead of handing back cached instances; stored rows are not changed, and
     * objects callers already hold keep their current field values.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        contactSourceDaoConfig.getIdentityScope().clear();
        deviceDaoConfig.getIdentityScope().clear();
        achievementDaoConfig.getIdentityScope().clear();
        userApplicationDaoConfig.getIdentityScope().clear();
        leaderboardDaoConfig.getIdentityScope().clear();
        leaderboardViewDaoConfig.getIdentityScope().clear();
        groupDaoConfig.getIdentityScope().clear();
        groupMemberDaoConfig.getIdentityScope().clear();
        groupApplicationDaoConfig.getIdentityScope().clear();
        groupInviteDaoConfig.getIdentityScope().clear();
        groupMemberBlockDaoConfig.getIdentityScope().clear();
        scoreDaoConfig.getIdentityScope().clear();
        activityDaoConfig.getIdentityScope().clear();
        addressFromDaoConfig.getIdentityScope().clear();
        addressToDaoConfig.getIdentityScope().clear();
        applicationDaoConfig.getIdentityScope().clear();
        resourcesDaoConfig.getIdentityScope().clear();
        giftDaoConfig.getIdentityScope().clear();
        giftRequestDaoConfig.getIdentityScope().clear();
        giftTypeDaoConfig.getIdentityScope().clear();
        pendingActionDaoConfig.getIdentityScope().clear();
        friendDaoConfig.getIdentityScope().clear();
        followerDaoConfig.getIdentityScope().clear();
        appDataKeyDaoConfig.getIdentityScope().clear();
    }

    /**
     * The getters return the instances made in the constructor; the fields are final, so the same
     * DAO comes back on every call.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public ContactSourceDao getContactSourceDao() {
        return contactSourceDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public AchievementDao getAchievementDao() {
        return achievementDao;
    }

    public UserApplicationDao getUserApplicationDao() {
        return userApplicationDao;
    }

    public LeaderboardDao getLeaderboardDao() {
        return leaderboardDao;
    }

    public LeaderboardViewDao getLeaderboardViewDao() {
        return leaderboardViewDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public GroupApplicationDao getGroupApplicationDao() {
        return groupApplicationDao;
    }

    public GroupInviteDao getGroupInviteDao() {
        return groupInviteDao;
    }

    public GroupMemberBlockDao getGroupMemberBlockDao() {
        return groupMemberBlockDao;
    }

    public ScoreDao getScoreDao() {
        return scoreDao;
    }

    public ActivityDao getActivityDao() {
        return activityDao;
    }

    public AddressFromDao getAddressFromDao() {
        return addressFromDao;
    }

    public AddressToDao getAddressToDao() {
        return addressToDao;
    }

    public ApplicationDao getApplicationDao() {
        return applicationDao;
    }

    public ResourcesDao getResourcesDao() {
        return resourcesDao;
    }

    public GiftDao getGiftDao() {
        return giftDao;
    }

    public GiftRequestDao getGiftRequestDao() {
        return giftRequestDao;
    }

    public GiftTypeDao getGiftTypeDao() {
        return giftTypeDao;
    }

    public PendingActionDao getPendingActionDao() {
        return pendingActionDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public FollowerDao getFollowerDao() {
        return followerDao;
    }

    /**
     * Like the other getters, it never creates a DAO and never returns null once the constructor
     * has completed.
     */
    public AppDataKeyDao getAppDataKeyDao() {
        return appDataKeyDao;
    }

}
