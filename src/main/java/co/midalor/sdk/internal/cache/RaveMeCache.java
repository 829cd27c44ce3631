/*
 * Keeps a local cache of the signed-in player's users and contacts, achievements, leaderboards and
 * score pages, gifts, apps and groups, using greenDAO DAOs taken from the mediator's DaoSession.
 * Save methods merge server answers into stored rows. They usually match on a business key or
 * uuid, update matches in place, insert the rest and, for several kinds, remove cached rows the
 * answer no longer contains. Load methods read those rows back; contacts are rebuilt from USER
 * rows plus their CONTACT_SOURCE rows, which are keyed by user uuid. Leaderboard score pages are
 * stored as views keyed by every query parameter, with -1 for an absent one, so
 * loadLeaderboardView finds a page only when given the same values saveLeaderboardView stored.
 * Several group methods take an untyped action object and act only when it is the matching request
 * type.
 */
package co.midalor.sdk.internal.cache;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.core.RaveCoreLeaderboards;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.dao.AchievementDao;
import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.ApplicationDao;
import co.midalor.sdk.internal.dao.ContactSource;
import co.midalor.sdk.internal.dao.ContactSourceDao;
import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.dao.GiftDao;
import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.dao.GiftRequestDao;
import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.dao.GroupApplication;
import co.midalor.sdk.internal.dao.GroupApplicationDao;
import co.midalor.sdk.internal.dao.GroupDao;
import co.midalor.sdk.internal.dao.GroupInvite;
import co.midalor.sdk.internal.dao.GroupInviteDao;
import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.dao.GroupMemberBlock;
import co.midalor.sdk.internal.dao.GroupMemberBlockDao;
import co.midalor.sdk.internal.dao.GroupMemberDao;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.dao.LeaderboardView;
import co.midalor.sdk.internal.dao.LeaderboardViewDao;
import co.midalor.sdk.internal.dao.ResourcesDao;
import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.dao.ScoreDao;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.dao.UserApplication;
import co.midalor.sdk.internal.dao.UserApplicationDao;
import co.midalor.sdk.internal.dao.UserDao;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.sdk.internal.net.action.v2.groups.DeleteGroup;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupApplications;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupBlockedUsers;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupJoinInvites;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMember;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMembers;
import co.midalor.sdk.internal.net.action.v2.me.GetLeaderboardScores;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides the mediator; every DAO is fetched from its current DaoSession on each
 * use, and all reads and writes run synchronously on the caller's thread.
 */
public class RaveMeCache {
    /**
     * Version sentinel for loadLeaderboardByKeyAndVersion: passing it makes the lookup use the
     * cached latest version of the key instead of a fixed version.
     */
    public static final int NOT_SPECIFIED = -1;

    private static final String TAG = "RaveMeCache";

    /**
     * Supplies the DaoSession; each DAO getter below asks it again on every call, so the cache
     * follows whatever session the mediator currently returns.
     */
    private RaveSessionMediator mMediator;

    public RaveMeCache(RaveSessionMediator mediator) {
        mMediator = mediator;
    }

    /**
     * Removes every cached score page for a leaderboard key. Each view's scores are deleted before
     * the views themselves, so no SCORE rows stay behind carrying a removed view's id. Called when
     * a leaderboard disappears from the server list.
     */
    private void deleteLeaderboardViews(String key) {
        RaveLog.d(TAG, "Deleting Leaderboard Views for key " + key);
        List<LeaderboardView> views = getLeaderboardViewDao().queryBuilder().where(LeaderboardViewDao.Properties.LeaderboardKey.eq(key)).build().list();
        for(LeaderboardView view : views) {
            getScoreDao().deleteInTx(view.getScoreList());
        }
        getLeaderboardViewDao().deleteInTx(views);
    }

    private AchievementDao getAchievementDao() {
        return mMediator.getDaoSession().getAchievementDao();
    }

    private ApplicationDao getApplicationDao() {
        return mMediator.getDaoSession().getApplicationDao();
    }

    private ContactSourceDao getContactSourceDao() {
        return mMediator.getDaoSession().getContactSourceDao();
    }

    private GiftDao getGiftDao() {
        return mMediator.getDaoSession().getGiftDao();
    }

    private GiftRequestDao getGiftRequestDao() {
        return mMediator.getDaoSession().getGiftRequestDao();
    }

    private GroupApplicationDao getGroupApplicationDao() {
        return mMediator.getDaoSession().getGroupApplicationDao();
    }

    private GroupDao getGroupDao() {
        return mMediator.getDaoSession().getGroupDao();
    }

    private GroupInviteDao getGroupInviteDao() {
        return mMediator.getDaoSession().getGroupInviteDao();
    }

    private GroupMemberBlockDao getGroupMemberBlockDao() {
        return mMediator.getDaoSession().getGroupMemberBlockDao();
    }

    private GroupMemberDao getGroupMemberDao() {
        return mMediator.getDaoSession().getGroupMemberDao();
    }

    /**
     * Joins the first n ids with commas for a SQL IN list and ignores entries past n; for example,
     * ids {3, 7, 9} with n = 2 give "3,7". saveContacts uses n to skip the unfilled tail of its
     * array.
     */
    private String getIdSQLList(long[] ids, int n) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i<n; i++) {
            if(i != 0)
                sb.append(',');
            sb.append(ids[i]);
        }
        return sb.toString();
    }

    private LeaderboardDao getLeaderboardDao() {
        return mMediator.getDaoSession().getLeaderboardDao();
    }

    private LeaderboardViewDao getLeaderboardViewDao() {
        return mMediator.getDaoSession().getLeaderboardViewDao();
    }

    private ScoreDao getScoreDao() {
        return mMediator.getDaoSession().getScoreDao();
    }

    /**
     * Maps CONTACT_SOURCE rows to their source names, keeping their order and any duplicates.
     */
    private List<String> getSourceStrings(List<ContactSource> contactSources) {
        ArrayList<String> list = new ArrayList<>();
        for (ContactSource contactSource : contactSources) {
            list.add(contactSource.getSource());
        }
        return list;
    }

    private UserApplicationDao getUserApplicationDao() {
        return mMediator.getDaoSession().getUserApplicationDao();
    }

    private UserDao getUserDao() {
        return mMediator.getDaoSession().getUserDao();
    }

    /**
     * Returns the row id of the first user with this uuid, or null when none is cached. Save
     * methods set this on the incoming entity so that insertOrReplace overwrites the existing row
     * rather than adding a second row for the same uuid.
     */
    private Long getUserIdByUuid(String uuid) {
        List<User> users = getUserDao().queryBuilder().where(UserDao.Properties.Uuid.eq(uuid)).build().list();
        return (users.size() > 0 ? users.get(0).getId() : null);
    }

    /**
     * A null uuid short-circuits to null instead of building a query; loadUserByUuid treats that
     * the same as no match.
     */
    private List<User> loadUserListByUuid(String uuid) {
        if(uuid == null)
            return null;
        return getUserDao().queryBuilder().where(UserDao.Properties.Uuid.eq(uuid)).build().list();
    }

    /**
     * True when score1 is at least as good as score2: lower wins on ascending boards, higher
     * otherwise, and a tie counts as better. For example, ascending 5 vs 8 gives 8 >= 5, true;
     * descending 5 vs 8 gives 5 >= 8, false. Callers pass the candidate score first, so an equal
     * score replaces the stored one.
     */
    private boolean scoreIsBetter(boolean isAsc, int score1, int score2) {
        if(isAsc) {
            return score2 >= score1;
        } else {
            return score1 >= score2;
        }
    }

    /**
     * Copies the listed fields onto the cached entity but leaves its primary key alone, so the
     * following update() rewrites the existing row instead of creating one.
     */
    private void updateGroupApplicationsFromNew(GroupApplication oldApplication, GroupApplication newApplication) {
        oldApplication.setKey(newApplication.getKey());
        oldApplication.setDisplayName(newApplication.getDisplayName());
        oldApplication.setName(newApplication.getName());
        oldApplication.setSentAt(newApplication.getSentAt());
        oldApplication.setProfileImageUrl(newApplication.getProfileImageUrl());
        oldApplication.setUsername(newApplication.getUsername());
        oldApplication.setUuid(newApplication.getUuid());
    }

    private void updateGroupBlockedMemberFromNew(GroupMemberBlock oldBlockedMember, GroupMemberBlock newBlockedMember) {
        oldBlockedMember.setKey(newBlockedMember.getKey());
        oldBlockedMember.setDisplayName(newBlockedMember.getDisplayName());
        oldBlockedMember.setName(newBlockedMember.getName());
        oldBlockedMember.setProfileImageUrl(newBlockedMember.getProfileImageUrl());
        oldBlockedMember.setUsername(newBlockedMember.getUsername());
        oldBlockedMember.setUuid(newBlockedMember.getUuid());
    }

    /**
     * Copies server fields onto the cached group but not IsUserMember, so the membership flag set
     * by saveMyGroups survives later saveGroups and saveGroup calls.
     */
    private void updateGroupFromNew(Group cachedGroup, Group newGroup) {
        cachedGroup.setDisplayName(newGroup.getDisplayName());
        cachedGroup.setIsPrivate(newGroup.getIsPrivate());
        cachedGroup.setIsVisible(newGroup.getIsVisible());
        cachedGroup.setAccountHandle(newGroup.getAccountHandle());
        cachedGroup.setAppId(newGroup.getAppId());
        cachedGroup.setKey(newGroup.getKey());
        cachedGroup.setIsAdmin(newGroup.getIsAdmin());
        cachedGroup.setGroupId(newGroup.getGroupId());
        cachedGroup.setScope(newGroup.getScope());
        cachedGroup.setIsClosed(newGroup.getIsClosed());
    }

    /**
     * Same in-place copy for invites; the row id of the cached invite is kept.
     */
    private void updateGroupInvitesFromNew(GroupInvite oldInvite, GroupInvite newInvite) {
        oldInvite.setKey(newInvite.getKey());
        oldInvite.setDisplayName(newInvite.getDisplayName());
        oldInvite.setName(newInvite.getName());
        oldInvite.setSentAt(newInvite.getSentAt());
        oldInvite.setProfileImageUrl(newInvite.getProfileImageUrl());
        oldInvite.setUsername(newInvite.getUsername());
        oldInvite.setUuid(newInvite.getUuid());
    }

    /**
     * Copies identity, role and profile fields onto the cached member; its row id is kept for the
     * update that follows.
     */
    private void updateGroupMemberFromNew(GroupMember oldMember, GroupMember newMember) {
        oldMember.setUuid(newMember.getUuid());
        oldMember.setKey(newMember.getKey());
        oldMember.setName(newMember.getName());
        oldMember.setProfileImageUrl(newMember.getProfileImageUrl());
        oldMember.setRole(newMember.getRole());
        oldMember.setDisplayName(newMember.getDisplayName());
        oldMember.setUsername(newMember.getUsername());
    }

    /**
     * Empties every cached table named here, including all groups and their members, invites,
     * blocks and applications. The resources, user-application link and score tables are not
     * touched by this method.
     */
    public void clear() {
        RaveLog.d(TAG, "Clearing user cache");

        getUserDao().deleteAll();
        getContactSourceDao().deleteAll();
        getAchievementDao().deleteAll();
        getLeaderboardDao().deleteAll();
        getLeaderboardViewDao().deleteAll();
        getGroupInviteDao().deleteAll();
        getGroupMemberBlockDao().deleteAll();
        getGroupApplicationDao().deleteAll();
        getGroupMemberDao().deleteAll();
        getGroupDao().deleteAll();
        getApplicationDao().deleteAll();
        getGiftDao().deleteAll();
        getGiftRequestDao().deleteAll();

        RaveLog.v(TAG, "Me Cache cleared");
    }

    /**
     * Works like clear, but keeps the user whose uuid equals the argument and leaves all group
     * tables untouched. Users with a null uuid are always removed, and a null argument keeps no
     * user at all.
     */
    public void clearExcept(String uuid) {
        RaveLog.d(TAG, "Clearing user cache except " + uuid);

        // Users are deleted one at a time through their attached entities, because deleteAll
        // cannot spare a single row.
        List<User> users = getUserDao().loadAll();
        for (User user : users) {
            if(user.getUuid() != null && user.getUuid().equals(uuid)) continue;
            user.delete();
        }
        getContactSourceDao().deleteAll();
        getAchievementDao().deleteAll();
        getLeaderboardDao().deleteAll();
        getLeaderboardViewDao().deleteAll();
        getApplicationDao().deleteAll();
        getGiftDao().deleteAll();
        getGiftRequestDao().deleteAll();

        RaveLog.v(TAG, "Me Cache cleared");
    }

    public long countGifts() {
        return getGiftDao().count();
    }

    /**
     * Looks the achievement up by uuid, not by key; an unknown uuid makes this a no-op.
     */
    public void deleteAchievement(String uuid) {
        Achievement achievement = loadAchievementByUuid(uuid);
        if(achievement != null)
            getAchievementDao().delete(achievement);
    }

    /**
     * Deletes by the entity held in the contact, so contact.user must carry its row id; this only
     * removes the USER row.
     */
    public void deleteContact(Contact contact) {
        getUserDao().delete(contact.user);
    }

    public void deleteContact(String uuid) {
        User toDelete = loadUserByUuid(uuid);
        if (toDelete != null) {
            getUserDao().delete(toDelete);
        }
    }

    /**
     * The value is matched against the gift's uuid column through loadGiftByUuid; a gift that is
     * not cached is ignored.
     */
    public void deleteGift(String key) {
        Gift toDelete = loadGiftByUuid(key);
        if (toDelete != null) {
            getGiftDao().delete(toDelete);
        }
    }

    /**
     * Same lookup by the uuid column for gift requests; a missing request is ignored.
     */
    public void deleteGiftRequest(String key) {
        GiftRequest toDelete = loadGiftRequestByUuid(key);
        if (toDelete != null) {
            getGiftRequestDao().delete(toDelete);
        }
    }

    /**
     * The action must be a DeleteGroup request, otherwise the cast throws ClassCastException. Only
     * the group row is removed. unique() expects at most one group per key.
     */
    public void deleteGroup(Object request) {
        DeleteGroup deleteRequest = (DeleteGroup) request;
        String groupKey = deleteRequest.getGroupKey();

        Group toDelete = getGroupDao().queryBuilder().where(GroupDao.Properties.Key.eq(groupKey)).unique();
        if (toDelete != null) {
            getGroupDao().delete(toDelete);
        }
    }

    /**
     * Returns null when the uuid is not cached; otherwise wraps the user, its source names and its
     * third-party source in a RaveContactImpl. Sources are joined on the user's uuid because
     * CONTACT_SOURCE.UserId stores uuids, not row ids.
     */
    public RaveContact getContactByRaveId(String uuid) {
        User user = loadUserByUuid(uuid);
        if (user == null) {
            return null;
        }

        // Build the contact sources
        List<ContactSource> sources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(user.getUuid())).build().list();
        Contact contact = new Contact();
        contact.user = user;
        contact.source = getSourceStrings(sources);
        contact.third_party_source = user.getThirdPartySource();
        return new RaveContactImpl(contact);
    }

    /**
     * Returns the high score of the first cached row with this key, or null if the key is unknown
     * or no score is stored. When several versions share a key, the database decides which row
     * comes first.
     */
    public Integer getHighScore(String key) {
        List<Leaderboard> leaderboards = getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq(key)).build().list();
        return (leaderboards.size() > 0 ? leaderboards.get(0).getHighScore() : null);
    }

    /**
     * Returns the first achievement with this key, or null if there is none.
     */
    public Achievement loadAchievementByKey(String key) {
        List<Achievement> achievements = getAchievementDao().queryBuilder().where(AchievementDao.Properties.Key.eq(key)).list();
        return (achievements == null || achievements.size() < 1 ? null : achievements.get(0));
    }

    public Achievement loadAchievementByUuid(String uuid) {
        List<Achievement> achievements = getAchievementDao().queryBuilder().where(AchievementDao.Properties.Uuid.eq(uuid)).list();
        return (achievements == null || achievements.size() < 1 ? null : achievements.get(0));
    }

    public List<Achievement> loadAchievements() {
        AchievementDao dao = getAchievementDao();
        QueryBuilder<Achievement> qb = dao.queryBuilder();
        return qb.build().list();
    }

    /**
     * Filters on the stored unlocked flag; loadAchievements() without an argument returns
     * achievements in both states.
     */
    public List<Achievement> loadAchievements(boolean isUnlocked) {
        AchievementDao dao = getAchievementDao();
        QueryBuilder<Achievement> qb = dao.queryBuilder();
        qb.where(AchievementDao.Properties.Unlocked.eq(isUnlocked));
        return qb.build().list();
    }

    /**
     * start is a row offset, not a page index: to read rows 41 to 60, pass start 40 and pageSize
     * 20.
     */
    public List<Application> loadApps(int start, int pageSize) {
        return getApplicationDao().queryBuilder().offset(start).limit(pageSize).list();
    }

    /**
     * Returns only users stored with kind FRIEND, each paired with its source names and
     * third-party source; every user costs one extra query for its sources.
     */
    public List<Contact> loadContacts() {
        List<User> users = getUserDao().queryBuilder().where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal())).list();
        List<Contact> contacts = new ArrayList<>(users.size());
        for(User user : users) {
            // Build the contact sources
            List<ContactSource> sources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(user.getUuid())).build().list();
            Contact contact = new Contact();
            contact.user = user;
            contact.source = getSourceStrings(sources);
            contact.third_party_source = user.getThirdPartySource();
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Paged version of loadContacts(). The arguments come limit first, then offset, the reverse
     * order of loadApps.
     */
    public List<Contact> loadContacts(int limit, int offset) {
        List<User> users = getUserDao().queryBuilder().where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal())).offset(offset).limit(limit).list();
        ArrayList<Contact> contacts = new ArrayList<>(users.size());
        for (User user : users) {
            // Build the contact sources
            List<ContactSource> sources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(user.getUuid())).build().list();
            Contact contact = new Contact();
            contact.user = user;
            contact.source = getSourceStrings(sources);
            contact.third_party_source = user.getThirdPartySource();
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Keeps only FRIEND users that have a "facebook" source row and reports that one source for
     * each, dropping the others.
     */
    public List<FacebookContact> loadFacebookContacts() {
        List<User> users = getUserDao().queryBuilder().where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal())).list();
        List<FacebookContact> contacts = new ArrayList<>(users.size());
        for (User user : users) {
            // Build the contact sources
            FacebookContact contact = new FacebookContact();
            contact.user = user;
            List<ContactSource> sources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(user.getUuid())).build().list();
            List<String> sourceStrings = getSourceStrings(sources);
            if(sources != null && sourceStrings.contains("facebook")) {
                contact.source = "facebook";
                contacts.add(contact);
            }
        }
        return contacts;
    }

    public List<Contact> loadFriends(String appUuid) {
        // greenDAO puts this raw clause after its SELECT over USER aliased T, so the leading comma
        // adds USER_APPLICATION as a joined table, and the WHERE keeps FRIEND users linked to the
        // given app. String.valueOf turns a null appUuid into the text "null", which is then bound
        // as the parameter.
        List<User> users = getUserDao().queryRaw(", USER_APPLICATION WHERE T." +
                UserDao.Properties.Kind.columnName + " = " + UserKind.FRIEND.ordinal() + " AND " +
                "T._id = USER_APPLICATION." +
                UserApplicationDao.Properties.UserId.columnName + " AND USER_APPLICATION." +
                UserApplicationDao.Properties.ApplicationUuid.columnName + " = ?", String.valueOf(appUuid));

        List<Contact> contacts = new ArrayList<>(users.size());
        for (User user : users) {
            // Build the contact sources
            List<ContactSource> sources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(user.getUuid())).build().list();
            Contact contact = new Contact();
            contact.user = user;
            contact.source = getSourceStrings(sources);
            contact.third_party_source = user.getThirdPartySource();
            contacts.add(contact);

        }
        return contacts;
    }

    /**
     * Lookup by the uuid column, returning the first match or null; deleteGift relies on this.
     */
    public Gift loadGiftByUuid(String key) {
        List<Gift> gifts = getGiftDao().queryBuilder().where(GiftDao.Properties.Uuid.eq(key)).build().list();
        return (gifts != null && gifts.size() > 0 ? gifts.get(0) : null);
    }

    public GiftRequest loadGiftRequestByUuid(String key) {
        List<GiftRequest> giftRequests = getGiftRequestDao().queryBuilder().where(GiftRequestDao.Properties.Uuid.eq(key)).build().list();
        return (giftRequests != null && giftRequests.size() > 0 ? giftRequests.get(0) : null);
    }

    /**
     * Returns every cached row; saveGiftRequests and saveGifts replace these tables as a whole.
     */
    public List<GiftRequest> loadGiftRequests() {
        return getGiftRequestDao().loadAll();
    }

    public List<Gift> loadGifts() {
        return getGiftDao().loadAll();
    }

    /**
     * Group-scoped rows are found through their Key column, which the save methods stamp with the
     * group key.
     */
    public List<GroupApplication> loadGroupApplications(String groupKey) {
        return getGroupApplicationDao().queryBuilder().where(GroupApplicationDao.Properties.Key.eq(groupKey)).list();
    }

    public List<GroupMemberBlock> loadGroupBlockedMembers(String groupKey) {
        return getGroupMemberBlockDao().queryBuilder().where(GroupMemberBlockDao.Properties.Key.eq(groupKey)).list();
    }

    /**
     * unique() expects at most one group per key and returns null when there is none.
     */
    public Group loadGroupByKey(String groupKey) {
        return getGroupDao().queryBuilder().where(GroupDao.Properties.Key.eq(groupKey)).unique();
    }

    public List<GroupInvite> loadGroupInvites(String groupKey) {
        return getGroupInviteDao().queryBuilder().where(GroupInviteDao.Properties.Key.eq(groupKey)).list();
    }

    /**
     * Both the group key and the member uuid must match, so a member cached for another group is
     * not returned.
     */
    public GroupMember loadGroupMember(String groupKey, String uuid) {
        return getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.Key.eq(groupKey)).where(GroupMemberDao.Properties.Uuid.eq(uuid)).unique();
    }

    public List<GroupMember> loadGroupMembers(String groupKey) {
        return getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.Key.eq(groupKey)).list();
    }

    public List<Group> loadGroups() {
        return getGroupDao().loadAll();
    }

    /**
     * Matches the text anywhere in the display name or key using SQL LIKE with % on both sides;
     * for example, "ard" finds "Guardians". A % or _ inside the query acts as a wildcard. Groups
     * the user has not joined are included.
     */
    public List<Group> loadGroupsByQuery(String query) {
        String search = "%" + query + "%";
        QueryBuilder<Group> queryBuilder = getGroupDao().queryBuilder();
        queryBuilder.whereOr(GroupDao.Properties.DisplayName.like(search), GroupDao.Properties.Key.like(search));
        return queryBuilder.list();
    }

    public Leaderboard loadLeaderboardByKey(String key) {
        List<Leaderboard> boards = getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq(key)).build().list();
        return (boards != null && boards.size() > 0 ? boards.get(0) : null);
    }

    /**
     * With NOT_SPECIFIED, the latest version stored on the first row for the key selects the row;
     * for example, version -1 with latestVersion 3 queries key plus version 3. Returns null if the
     * key is unknown or that version is not cached. unique() expects at most one row per key and
     * version.
     */
    public Leaderboard loadLeaderboardByKeyAndVersion(String key, int version) {
        if(version == NOT_SPECIFIED) {
            Leaderboard lb = loadLeaderboardByKey(key);
            if(lb == null) return null;
            version = lb.getLatestVersion();
        }
        return getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq(key)).where(LeaderboardDao.Properties.Version.eq(version)).unique();
    }

    /**
     * Unpacks the request into the seven values that a cached view is keyed by.
     */
    public LeaderboardView loadLeaderboardView(RaveLeaderboardsRequest request) {
        return loadLeaderboardView(request.getKey(),
                request.getPage(),
                request.getPageSize(),
                request.getUuid(),
                request.getScore(),
                request.getAdjacent(),
                request.isContacts());
    }

    /**
     * Returns the cached page only if all seven query values equal the ones it was saved with.
     * saveLeaderboardView stores -1 for any absent page, page size, score or adjacent value, so
     * callers must pass -1 for those to hit that view.
     */
    public LeaderboardView loadLeaderboardView(String key, int page, int pageSize, String userUuid, int score, int adjacent, boolean isFriends) {
        //first load the existing view from the database
        RaveLog.d(TAG, "Attempting to load leaderboard view for key="+key+" page="+page+" pageSize="+pageSize+" useruuid="+userUuid+" score="+score+" adjacent="+adjacent+" isFriends="+isFriends);
        QueryBuilder<LeaderboardView> qb = getLeaderboardViewDao().queryBuilder();
        // SQL equality never matches NULL, so a null key or user uuid needs IS NULL to find views
        // saved without them.
        if (key == null) {
            qb.where(LeaderboardViewDao.Properties.LeaderboardKey.isNull());
        } else {
            qb.where(LeaderboardViewDao.Properties.LeaderboardKey.eq(key));
        }
        qb.where(LeaderboardViewDao.Properties.QPage.eq(page)).where(LeaderboardViewDao.Properties.QPageSize.eq(pageSize));
        if(userUuid == null) {
            qb.where(LeaderboardViewDao.Properties.QUserUuid.isNull());
        } else {
            qb.where(LeaderboardViewDao.Properties.QUserUuid.eq(userUuid));
        }
        qb.where(LeaderboardViewDao.Properties.QScore.eq(score)).where(LeaderboardViewDao.Properties.QAdjacent.eq(adjacent)).where(LeaderboardViewDao.Properties.QIsFriends.eq(isFriends));
        List<LeaderboardView> views = qb.build().list();
        if(views != null && views.size() > 0) {
            // Duplicate views are tolerated here and the first one is returned;
            // saveLeaderboardView deletes the extras the next time it saves the same query.
            if(views.size() > 1) {
                RaveLog.w(TAG, "Multiple leaderboard views found matching criteria!");
            }
            LeaderboardView view =  views.get(0);
            RaveLog.d(TAG, "Found view with "+view.getScoreList().size()+" scores");
            RaveLog.d(TAG, "LB View ID is "+view.getId());
            return view;
        } else {
            RaveLog.d(TAG, "No leaderboard view found for key="+key+" page="+page+" pageSize="+pageSize+" useruuid="+userUuid+" score="+score+" adjacent="+adjacent+" isFriends="+isFriends);
            return null;
        }
    }

    public List<Leaderboard> loadLeaderboards() {
        return getLeaderboardDao().loadAll();
    }

    public List<GroupInvite> loadMyGroupInvites() {
        // MidaLor.getCurrentUser() must return a user here, since its id scopes the invites.
        String myRaveId = MidaLor.getCurrentUser().getRaveId();
        return getGroupInviteDao().queryBuilder().where(GroupInviteDao.Properties.Uuid.eq(myRaveId)).list();
    }

    /**
     * Returns only groups whose IsUserMember flag is true, the flag that saveMyGroups sets.
     */
    public List<Group> loadMyGroups() {
        return getGroupDao().queryBuilder().where(GroupDao.Properties.IsUserMember.eq(true)).list();
    }

    /**
     * Combines the LIKE search of loadGroupsByQuery with the membership filter; greenDAO joins the
     * two where clauses with AND.
     */
    public List<Group> loadMyGroupsByQuery(String query) {
        String search = "%" + query + "%";
        QueryBuilder<Group> queryBuilder = getGroupDao().queryBuilder();
        queryBuilder.whereOr(GroupDao.Properties.DisplayName.like(search), GroupDao.Properties.Key.like(search));
        queryBuilder.where(GroupDao.Properties.IsUserMember.eq(true));
        return queryBuilder.list();
    }

    /**
     * Pending applications are those whose uuid is the current user's, so this needs a current
     * user, as the other my-group methods do.
     */
    public List<GroupApplication> loadMyPendingGroupApplications() {
        String myRaveId = MidaLor.getCurrentUser().getRaveId();
        return getGroupApplicationDao().queryBuilder().where(GroupApplicationDao.Properties.Uuid.eq(myRaveId)).list();
    }

    /**
     * Reads scores straight from the SCORE table by view id, bypassing the view's cached score
     * list.
     */
    public List<Score> loadScoresByLeaderboardViewId(Long id) {
        return getScoreDao().queryBuilder().where(ScoreDao.Properties.LeaderboardViewId.eq(id)).build().list();
    }

    /**
     * Returns the first user with the uuid, or null, including for a null uuid.
     */
    public User loadUserByUuid(String uuid) {
        List<User> users = loadUserListByUuid(uuid);
        return (users == null || users.size() < 1 ? null : users.get(0));
    }

    /**
     * Merges achievements by key. With clearOrphans, cached entries missing from the list are
     * deleted first. The in-memory old list still holds them, but they match no received key, so
     * the second loop never updates a deleted row.
     */
    public void saveAchievements(final List<Achievement> achievements, boolean clearOrphans) {
        List<Achievement> oldAchievements = getAchievementDao().loadAll();
        if(clearOrphans) {
            for(Achievement old : oldAchievements) {
                boolean found = false;
                for(Achievement ach : achievements) {
                    if(old.getKey().equals(ach.getKey())) {
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    RaveLog.d(TAG, "Deleting achievement from cache "+old.getKey());
                    getAchievementDao().delete(old);
                }
            }
        }
        // Matching entries keep their row and take the server's fields; new keys are inserted as
        // received. Keys are compared with equals, so neither cached nor received keys may be
        // null.
        for(Achievement received : achievements) {
            Achievement old = null;
            for(Achievement ach : oldAchievements) {
                if(received.getKey().equals(ach.getKey())) {
                    old = ach;
                    break;
                }
            }
            if(old != null) {
                old.setName(received.getName());
                old.setDescription(received.getDescription());
                old.setSorter(received.getSorter());
                old.setUnlocked(received.getUnlocked());
                old.setImageUrl(received.getImageUrl());
                old.setUuid(received.getUuid());
                getAchievementDao().update(old);
            } else {
                getAchievementDao().insert(received);
            }
        }
    }

    /**
     * insertOrReplace returns the row id of the resources entry, which is set on the app before
     * the app itself is written, so the app references the right resources row.
     */
    public void saveApps(List<Application> appsList) {
        DaoSession daoSession = mMediator.getDaoSession();
        ResourcesDao resourcesDao = daoSession.getResourcesDao();
        ApplicationDao applicationDao = daoSession.getApplicationDao();
        for(Application app : appsList) {
            // Store the resources first so the app can reference their id
            app.setResId(resourcesDao.insertOrReplace(app.getResources()));
            // Save the app
            applicationDao.insertOrReplace(app);
        }
    }

    /**
     * Writes on the calling thread, like the other save methods, so a read after the answer is
     * published sees the saved contacts.
     */
    public void saveContacts(final List<Contact> contactList) {
        // Collect the IDs of the saved contacts
        long[] userIds = new long[contactList.size()];
        // userIds is sized for every contact but only filled for users that received an id;
        // userIdCount marks how much of it is valid.
        int userIdCount = 0;
        for (Contact contact : contactList) {
            // First find the user's ID so we can replace instead of inserting a duplicate row
            Long id = getUserIdByUuid(contact.user.getUuid());
            // When no row has this uuid, the id is null, so insertOrReplace inserts a fresh row
            // and assigns the new id to the entity.
            contact.user.setId(id);
            // Every saved contact becomes a FRIEND, whatever kind it carried before.
            contact.user.setKind(UserKind.FRIEND.ordinal());
            contact.user.setThirdPartySource(contact.third_party_source);
            getUserDao().insertOrReplaceInTx(contact.user);
            // Retrieve the ID for use below
            id = contact.user.getId();
            if(id != null) {
                userIds[userIdCount] = id;
                userIdCount++;
            } else {
                RaveLog.e(TAG, "Expected user "+contact.user.getUuid()+" to have ID after insert into db");
            }

            //remove old sources
            List<ContactSource> oldSources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(contact.user.getUuid())).build().list();
            getContactSourceDao().deleteInTx(oldSources);

            //add new sources
            List<String> sources = contact.source;
            // A null source list leaves the contact with no source rows after the delete above.
            if(sources != null) {
                for (String source : sources) {
                    ContactSource contactSource = new ContactSource();
                    contactSource.setSource(source);
                    contactSource.setUserId(contact.user.getUuid());
                    getContactSourceDao().insert(contactSource);
                }
            }
        }
        // Remove any contacts we no longer see
        String sql = getIdSQLList(userIds, userIdCount);
        // Deletes FRIEND users whose id is not among those just saved; for example, stored friends
        // 1, 2, 5 and saved ids 1, 2 remove user 5. The kind filter keeps the active user and any
        // other non-friend rows.
        getUserDao().getDatabase().delete("USER", UserDao.Properties.Kind.columnName + "=" + UserKind.FRIEND.ordinal() + " AND " +
                UserDao.Properties.Id.columnName + " NOT IN (" + sql + ")", null);
    }

    /**
     * Upserts the given users as FRIEND and adds their single source if it is missing, then
     * deletes previously cached Facebook friends that were not in the list. The old set is read
     * before any write, so newly added contacts are never candidates for deletion.
     */
    public void saveFacebookContacts(List<FacebookContact> contactList) {
        List<FacebookContact> fbFriends = loadFacebookContacts();
        HashSet<Long> remaining = new HashSet<Long>();
        for(FacebookContact contact : contactList) {
            // First find the user's ID so we can replace instead of inserting a duplicate row
            Long id = getUserIdByUuid(contact.user.getUuid());
            contact.user.setId(id);
            contact.user.setKind(UserKind.FRIEND.ordinal());
            getUserDao().insertOrReplaceInTx(contact.user);
            // Retrieve the ID for use below
            id = contact.user.getId();
            if(id != null) {
                remaining.add(id);
            } else {
                RaveLog.e(TAG, "Expected user "+contact.user.getUuid()+" to have ID after insert into db");
            }

            String source = contact.source;
            // Unlike saveContacts, existing source rows are kept. This source is only added when
            // the same uuid and source pair is absent, so the user's other sources survive.
            if(source != null) {
                List<ContactSource> contactSources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(contact.user.getUuid()), ContactSourceDao.Properties.Source.eq(source)).build().list();
                if(contactSources.size() == 0) {
                    ContactSource cs = new ContactSource();
                    cs.setSource(source);
                    cs.setUserId(contact.user.getUuid());
                    getContactSourceDao().insert(cs);
                }
            }
        }

        // keysToDelete is sized for every old Facebook friend and trimmed with copyOf. For
        // example, old ids 1, 2, 3 and saved ids 2, 3, 4 give index 1, and only id 1 is deleted.
        int index = 0;
        Long[] keysToDelete = new Long[fbFriends.size()];
        for(FacebookContact fb : fbFriends) {
            if(!remaining.contains(fb.user.getId())) {
                keysToDelete[index] = fb.user.getId();
                index++;
            }
        }

        if(index > 0) {
            getUserDao().deleteByKeyInTx(java.util.Arrays.copyOf(keysToDelete, index));
        }
    }

    /**
     * Upserts the friends of one app and links each of them to it through a USER_APPLICATION row.
     * Friends of this app that are missing from the list lose only their link to this app; their
     * USER rows remain, since they can be friends in other cached apps.
     */
    public void saveFriends(List<Contact> contactList, String appUuid) {
        // Read before any write, so it holds the previous friend set of this app only.
        List<Contact> oldFriends = loadFriends(appUuid);
        HashSet<Long> remaining = new HashSet<Long>();
        //Load the friends from this app, since we could have friends on multiple apps cached
        for(Contact contact : contactList) {
            contact.user.setKind(UserKind.FRIEND.ordinal());
            Long id = getUserIdByUuid(contact.user.getUuid());
            // Unlike saveContacts, a null id is not written here, so the entity keeps whatever id
            // it came with.
            if(id != null) {
                contact.user.setId(id);
            }
            contact.user.setThirdPartySource(contact.third_party_source);
            getUserDao().insertOrReplaceInTx(contact.user);
            // Retrieve the ID for use below
            id = contact.user.getId();
            remaining.add(id);

            //update contact_sources
            //remove old sources
            List<ContactSource> oldSources = getContactSourceDao().queryBuilder().where(ContactSourceDao.Properties.UserId.eq(contact.user.getUuid())).build().list();
            getContactSourceDao().deleteInTx(oldSources);

            //add new sources
            List<String> sources = contact.source;
            if(sources != null) {
                for (String source : sources) {
                    ContactSource cs = new ContactSource();
                    cs.setSource(source);
                    cs.setUserId(contact.user.getUuid());
                    getContactSourceDao().insert(cs);
                }
            }
            //if user_application doesn't exist for contact's uuid and this app, add it
            List<UserApplication> userApps = getUserApplicationDao().queryBuilder().where(UserApplicationDao.Properties.UserId.eq(id), UserApplicationDao.Properties.ApplicationUuid.eq(appUuid)).build().list();
            if(userApps.size() == 0) {
                userApps = contact.user.getUserApplications();
                UserApplication userApp = new UserApplication();
                userApp.setUserId(contact.user.getId());
                userApp.setApplicationUuid(appUuid);
                getUserApplicationDao().insert(userApp);
                userApps.add(userApp);
            }
        }

        // For example, old friends 4, 5, 6 and saved ids 5, 6 give index 1, and only user 4's link
        // to appUuid is deleted.
        int index = 0;
        Long[] keysToRemove = new Long[oldFriends.size()];
        for(Contact oldContact : oldFriends) {
            if(!remaining.contains(oldContact.user.getId())) {
                keysToRemove[index] = oldContact.user.getId();
                index++;
            }
        }

        for(int i=0; i<index; i++) {
            Long toRemove = keysToRemove[i];
            List<UserApplication> userApps = getUserApplicationDao().queryBuilder().where(UserApplicationDao.Properties.UserId.eq(toRemove), UserApplicationDao.Properties.ApplicationUuid.eq(appUuid)).build().list();
            getUserApplicationDao().deleteInTx(userApps);
        }
    }

    /**
     * insertOrReplace works on the gift's primary key; a gift without one is inserted as a new
     * row.
     */
    public void saveGift(Gift gift) {
        getGiftDao().insertOrReplaceInTx(gift);
    }

    /**
     * Replaces the whole table, and an empty list leaves it empty. deleteAll and insertInTx run as
     * two separate steps.
     */
    public void saveGiftRequests(List<GiftRequest> giftRequestList) {
        getGiftRequestDao().deleteAll();
        getGiftRequestDao().insertInTx(giftRequestList);
    }

    public void saveGifts(List<Gift> giftList) {
        getGiftDao().deleteAll();
        getGiftDao().insertInTx(giftList);
    }

    /**
     * Upserts by group key, updating fields in place so that a cached group keeps its row id and
     * IsUserMember flag; a new group is inserted with whatever flag it carries.
     */
    public void saveGroup(Group group) {
        Group cachedGroup = getGroupDao().queryBuilder().where(GroupDao.Properties.Key.eq(group.getKey())).unique();
        if(cachedGroup != null) {
            updateGroupFromNew(cachedGroup, group);
            getGroupDao().update(cachedGroup);
        } else {
            getGroupDao().insert(group);
        }
    }

    /**
     * Runs only when action is a GetGroupApplications request; any other action makes the call a
     * no-op. The request's group key is stamped on each incoming application, and rows are matched
     * by applicant uuid within that group.
     */
    public void saveGroupApplications(List<GroupApplication> apps, Object action) {
        if(action instanceof GetGroupApplications) {
            GetGroupApplications request = (GetGroupApplications) action;
            String groupKey = request.getGroupKey();
            List<GroupApplication> cachedApps = getGroupApplicationDao().queryBuilder().where(GroupApplicationDao.Properties.Key.eq(groupKey)).list();

            // The first pass deletes cached applications of the group whose uuid is not in the new
            // list, so an empty list deletes them all. Because the cached list is already filtered
            // by groupKey and incoming keys are stamped with it, the key comparison always holds.
            for (GroupApplication cachedApp : cachedApps) {
                boolean found = false;
                for (GroupApplication app : apps) {
                    app.setKey(groupKey);
                    if (cachedApp.getUuid().equals(app.getUuid()) && cachedApp.getKey().equals(app.getKey())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    getGroupApplicationDao().delete(cachedApp);
                }
            }

            // The second pass updates matches in place and inserts the rest. The cached list may
            // still hold rows deleted above, but none of them match an incoming uuid.
            for (GroupApplication app : apps) {
                app.setKey(groupKey);
                GroupApplication cachedApp = null;
                for (GroupApplication tempCachedApp : cachedApps) {
                    if (app.getUuid().equals(tempCachedApp.getUuid()) && app.getKey().equals(tempCachedApp.getKey())) {
                        cachedApp = tempCachedApp;
                        break;
                    }
                }
                if (cachedApp != null) {
                    updateGroupApplicationsFromNew(cachedApp, app);
                    getGroupApplicationDao().update(cachedApp);
                } else {
                    getGroupApplicationDao().insert(app);
                }
            }

        }
    }

    /**
     * Performs the same two-pass merge as saveGroupApplications for the invites of one group, and
     * only for a GetGroupJoinInvites action.
     */
    public void saveGroupJoinInvites(List<GroupInvite> invites, Object action) {
        if(action instanceof GetGroupJoinInvites) {
            GetGroupJoinInvites request = (GetGroupJoinInvites) action;
            String groupKey = request.getGroupKey();
            List<GroupInvite> cachedInvites = getGroupInviteDao().queryBuilder().where(GroupInviteDao.Properties.Key.eq(groupKey)).list();

            for (GroupInvite cachedInvite : cachedInvites) {
                boolean found = false;
                for (GroupInvite invite : invites) {
                    invite.setKey(groupKey);
                    if (cachedInvite.getUuid().equals(invite.getUuid()) && cachedInvite.getKey().equals(invite.getKey())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    getGroupInviteDao().delete(cachedInvite);
                }
            }

            for (GroupInvite invite : invites) {
                invite.setKey(groupKey);
                GroupInvite cachedInvite = null;
                for (GroupInvite tempInvite : cachedInvites) {
                    if (invite.getUuid().equals(tempInvite.getUuid()) && invite.getKey().equals(tempInvite.getKey())) {
                        cachedInvite = tempInvite;
                        break;
                    }
                }
                if (cachedInvite != null) {
                    updateGroupInvitesFromNew(cachedInvite, invite);
                    getGroupInviteDao().update(cachedInvite);
                } else {
                    getGroupInviteDao().insert(invite);
                }
            }
        }
    }

    /**
     * Upserts one member by the request's group key and uuid, only for a GetGroupMember action; a
     * member that is not cached yet is inserted as received.
     */
    public void saveGroupMember(GroupMember member, Object action) {
        if(action instanceof GetGroupMember) {
            GetGroupMember request = (GetGroupMember) action;
            String groupKey = request.getGroupKey();
            String uuid = request.getUuid();

            GroupMember cachedMember = getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.Key.eq(groupKey)).where(GroupMemberDao.Properties.Uuid.eq(uuid)).unique();
            if(cachedMember != null) {
                updateGroupMemberFromNew(cachedMember, member);
                getGroupMemberDao().update(cachedMember);
            } else {
                getGroupMemberDao().insert(member);
            }
        }
    }

    /**
     * Merges the blocked users of one group for a GetGroupBlockedUsers action. Matching is by uuid
     * alone because the cached list is already limited to the group key.
     */
    public void saveGroupMemberBlocks(List<GroupMemberBlock> blocks, Object action) {
        if(action instanceof GetGroupBlockedUsers) {
            GetGroupBlockedUsers request = (GetGroupBlockedUsers) action;
            String groupKey = request.getGroupKey();
            List<GroupMemberBlock> cachedBlocks = getGroupMemberBlockDao().queryBuilder().where(GroupMemberBlockDao.Properties.Key.eq(groupKey)).list();

            for (GroupMemberBlock cachedBlock : cachedBlocks) {
                boolean found = false;
                for (GroupMemberBlock block : blocks) {
                    if (cachedBlock.getUuid().equals(block.getUuid())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    getGroupMemberBlockDao().delete(cachedBlock);
                }
            }

            for (GroupMemberBlock block : blocks) {
                block.setKey(groupKey);
                GroupMemberBlock cachedBlock = null;
                for (GroupMemberBlock tempBlock : cachedBlocks) {
                    if (block.getUuid().equals(tempBlock.getUuid())) {
                        cachedBlock = tempBlock;
                        break;
                    }
                }
                if (cachedBlock != null) {
                    updateGroupBlockedMemberFromNew(cachedBlock, block);
                    getGroupMemberBlockDao().update(cachedBlock);
                } else {
                    getGroupMemberBlockDao().insert(block);
                }
            }
        }
    }

    /**
     * Performs the same merge for the members of one group, matched by uuid; incoming members get
     * the group key before they are written.
     */
    public void saveGroupMembers(List<GroupMember> members, Object action) {
        if(action instanceof GetGroupMembers) {
            GetGroupMembers request = (GetGroupMembers) action;
            String groupKey = request.getGroupKey();
            List<GroupMember> cachedMembers = getGroupMemberDao().queryBuilder().where(GroupMemberDao.Properties.Key.eq(groupKey)).list();

            for (GroupMember cachedMember : cachedMembers) {
                boolean found = false;
                for (GroupMember member : members) {
                    if (cachedMember.getUuid().equals(member.getUuid())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    getGroupMemberDao().delete(cachedMember);
                }
            }

            for (GroupMember member : members) {
                member.setKey(groupKey);
                GroupMember cachedMember = null;
                for (GroupMember tempMember : cachedMembers) {
                    if (member.getUuid().equals(tempMember.getUuid())) {
                        cachedMember = tempMember;
                        break;
                    }
                }
                if (cachedMember != null) {
                    updateGroupMemberFromNew(cachedMember, member);
                    getGroupMemberDao().update(cachedMember);
                } else {
                    getGroupMemberDao().insert(member);
                }
            }
        }
    }

    /**
     * Upserts groups by key against every cached group; matched rows keep their id and membership
     * flag.
     */
    public void saveGroups(List<Group> groups, boolean deleteOrphans) {
        List<Group> cachedGroups = loadGroups();
        if (!deleteOrphans) {
            for (Group cachedGroup : cachedGroups) {
                boolean found = false;
                for (Group group : groups) {
                    if (cachedGroup.getKey().equals(group.getKey())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    getGroupDao().delete(cachedGroup);
                }
            }
        }
        for (Group group : groups) {
            Group cachedGroup = null;
            for (Group tempGroup : cachedGroups) {
                if (group.getKey().equals(tempGroup.getKey())) {
                    cachedGroup = tempGroup;
                    break;
                }
            }
            if (cachedGroup != null) {
                updateGroupFromNew(cachedGroup, group);
                getGroupDao().update(cachedGroup);
            } else {
                getGroupDao().insert(group);
            }
        }
    }

    /**
     * Merges one leaderboard into the first cached row with its key, or inserts it when the key is
     * new. Descriptive fields and versions are always overwritten, while positions and entries
     * only change when the incoming value is non-null.
     */
    public void saveLeaderboard(Leaderboard leaderboard) {
        List<Leaderboard> oldBoards = getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq(leaderboard.getKey())).build().list();
        if(oldBoards.size() > 0) {
            Leaderboard old = oldBoards.get(0);
            old.setName(leaderboard.getName());
            old.setDescription(leaderboard.getDescription());
            old.setSorter(leaderboard.getSorter());
            old.setIsAsc(leaderboard.getIsAsc());
            old.setLatestVersion(leaderboard.getLatestVersion());
            old.setVersion(leaderboard.getVersion());
            // Read after setIsAsc, so the comparison uses the incoming sort order.
            boolean isAsc = old.getIsAsc();
            // A missing incoming score keeps the cached one, and a missing cached score takes the
            // incoming one; otherwise the better score wins, with ties going to the server. For
            // example, on a descending board with server 90 and cached 120, 90 >= 120 fails, so
            // 120 stays and is sent again.
            if(leaderboard.getHighScore() != null) {
                if(old.getHighScore() != null) {
                    //take the better score
                    if(scoreIsBetter(isAsc, leaderboard.getHighScore(), old.getHighScore())) {
                        old.setHighScore(leaderboard.getHighScore());
                        old.setHighScoreTimestamp(leaderboard.getHighScoreTimestamp());
                    } else {
                        //cached local score was better, so try to send the local to the server
                        ((RaveCoreLeaderboards) MidaLor.leaderboardsManager).submitScoreDirect(old.getKey(), old.getHighScore(), old.getHighScoreTimestamp(), new RaveCompletionListener() {
                            @Override
                            public void onComplete(RaveException e) {
                                if(e != null) {
                                    RaveLog.w(TAG, "Error posting the score to the server - "+e.getMessage());
                                } else {
                                    RaveLog.d(TAG, "Successfully posted score");
                                }
                            }
                        });
                    }
                } else {
                    old.setHighScore(leaderboard.getHighScore());
                    old.setHighScoreTimestamp(leaderboard.getHighScoreTimestamp());
                }
            }
            if(leaderboard.getGlobalPosition() != null)
                old.setGlobalPosition(leaderboard.getGlobalPosition());
            if(leaderboard.getContactsPosition() != null)
                old.setContactsPosition(leaderboard.getContactsPosition());
            if(leaderboard.getEntries() != null)
                old.setEntries(leaderboard.getEntries());

            getLeaderboardDao().update(old);
        } else {
            getLeaderboardDao().insert(leaderboard);
        }
    }

    /**
     * Stores one page of leaderboard scores under its query parameters, only for a
     * GetLeaderboardScores action; resp.getData() is read before that check. Absent query values
     * are stored as -1, and loadLeaderboardView callers must pass the same -1 to find the page.
     */
    public void saveLeaderboardView(GetLeaderboardScoresResponseEntity resp, Object action) {
        final GetLeaderboardScoresResponseEntity.ContainerForLeaderboardScores data = resp.getData();

        if(action instanceof GetLeaderboardScores) {
            Map<String, String> query = ((GetLeaderboardScores) action).getQueryMap();
            String leaderboardKey = ((GetLeaderboardScores) action).getLeaderboardKey();
            String userUuid;
            int page = -1;
            int pageSize = -1;
            int adjacent = -1;
            int score = -1;
            boolean isFriends;

            // Integer.parseInt throws NumberFormatException for a non-numeric value, and nothing
            // in this method catches it.
            userUuid = query.get("user_uuid");
            String p = query.get("page");
            if (p != null) {
                page = Integer.parseInt(p);
            }
            p = query.get("page_size");
            if (p != null) {
                pageSize = Integer.parseInt(p);
            }
            p = query.get("adjacent");
            if (p != null) {
                adjacent = Integer.parseInt(p);
            }
            p = query.get("score");
            if (p != null) {
                score = Integer.parseInt(p);
            }

            isFriends = ((GetLeaderboardScores) action).getWithFriends();

            DaoSession daoSession = mMediator.getDaoSession();
            LeaderboardViewDao leaderboardViewDao = daoSession.getLeaderboardViewDao();
            QueryBuilder<LeaderboardView> qb = leaderboardViewDao.queryBuilder();
            // This lookup mirrors loadLeaderboardView, including IS NULL for an absent key or user
            // uuid, so saving and loading agree on which view a query maps to.
            if (leaderboardKey == null) {
                qb.where(LeaderboardViewDao.Properties.LeaderboardKey.isNull());
            } else {
                qb.where(LeaderboardViewDao.Properties.LeaderboardKey.eq(leaderboardKey));
            }
            qb.where(LeaderboardViewDao.Properties.QPage.eq(page)).where(LeaderboardViewDao.Properties.QPageSize.eq(pageSize));
            if(userUuid == null) {
                qb.where(LeaderboardViewDao.Properties.QUserUuid.isNull());
            } else {
                qb.where(LeaderboardViewDao.Properties.QUserUuid.eq(userUuid));
            }
            qb.where(LeaderboardViewDao.Properties.QScore.eq(score)).where(LeaderboardViewDao.Properties.QAdjacent.eq(adjacent)).where(LeaderboardViewDao.Properties.QIsFriends.eq(isFriends));
            List<LeaderboardView> views = qb.build().list();

            LeaderboardView view;
            // Keeps one view per query: views beyond the first are deleted, and when none exists a
            // new view is inserted so that it has an id for the scores.
            if(views.size() == 1) {
                view = views.get(0);
            } else if(views.size() > 1) {
                view = views.get(0);
                //delete any extra leaderboard views
                RaveLog.d(TAG, "Deleting "+(views.size()-1)+" extra leaderboard views");
                for(int i=1; i<views.size(); i++) {
                    getLeaderboardViewDao().delete(views.get(i));
                }
            } else {
                view = new LeaderboardView();
                view.setLeaderboardKey(leaderboardKey);
                view.setQPage(page);
                view.setQPageSize(pageSize);
                view.setQUserUuid(userUuid);
                view.setQScore(score);
                view.setQAdjacent(adjacent);
                view.setQIsFriends(isFriends);
                leaderboardViewDao.insert(view);
            }

            RaveLog.d(TAG, "Saving leaderboard view for key="+leaderboardKey+" page="+page+" pageSize="+pageSize+" useruuid="+userUuid+" score="+score+" adjacent="+adjacent+" isFriends="+isFriends);
            RaveLog.d(TAG, "LB View ID is "+view.getId());

            //delete scores for this view
            ScoreDao scoreDao = daoSession.getScoreDao();
            // Old scores are removed before new ones are added, and resetScoreList drops the
            // view's cached list so the next getScoreList reloads from the table.
            scoreDao.deleteInTx(view.getScoreList());
            view.resetScoreList();

            List<Score> scores = data.getScores();
            // Ties each score to the view id. For any score owner not cached yet, inserts a bare
            // User row holding only uuid, display name and image, with its kind left unset.
            for(Score receivedScore : scores) {
                receivedScore.setLeaderboardViewId(view.getId());
                if (loadUserByUuid(receivedScore.getUserUuid()) == null) {
                    User contact = new User();
                    contact.setUuid(receivedScore.getUserUuid());
                    contact.setDisplayName(receivedScore.getUserDisplayName());
                    contact.setPImageUrl(receivedScore.getUserProfileImageUrl());
                    getUserDao().insert(contact);
                }
            }
            RaveLog.d(TAG, "Saving "+scores.size()+" scores");
            scoreDao.insertInTx(scores);
        }
    }

    /**
     * Syncs the full leaderboard list. Cached boards missing from it are deleted together with
     * their score views. Matching boards take only name, description, sorter and sort order, so
     * their high score, versions and positions stay as saveLeaderboard left them. New keys are
     * inserted.
     */
    public void saveLeaderboards(List<Leaderboard> leaderboards) {
        List<Leaderboard> oldBoards = getLeaderboardDao().loadAll();
        for(Leaderboard old : oldBoards) {
            boolean found = false;
            for(Leaderboard board : leaderboards) {
                if(old.getKey().equals(board.getKey())) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                RaveLog.d(TAG, "Deleting Leaderboard from cache "+old.getKey());
                //delete any cached views, since the leaderboard got deleted
                deleteLeaderboardViews(old.getKey());
                getLeaderboardDao().delete(old);
            }
        }
        for(Leaderboard received : leaderboards) {
            Leaderboard old = null;
            for(Leaderboard board : oldBoards) {
                if(received.getKey().equals(board.getKey())) {
                    old = board;
                    break;
                }
            }
            if(old != null) {
                old.setName(received.getName());
                old.setDescription(received.getDescription());
                old.setSorter(received.getSorter());
                old.setIsAsc(received.getIsAsc());
                getLeaderboardDao().update(old);
            } else {
                getLeaderboardDao().insert(received);
            }
        }
    }

    /**
     * Merges the current user's applications to groups, matched by group key, and stamps each
     * incoming one with the current user's uuid. The cached list is already filtered to that uuid,
     * so the uuid test in the first loop always holds.
     */
    public void saveMyGroupApplications(List<GroupApplication> apps) {
        String myRaveId = MidaLor.getCurrentUser().getRaveId();
        List<GroupApplication> cachedApps = getGroupApplicationDao().queryBuilder().where(GroupApplicationDao.Properties.Uuid.eq(myRaveId)).list();

        for (GroupApplication cachedApp : cachedApps) {
            boolean found = false;
            for (GroupApplication app : apps) {
                if (cachedApp.getUuid().equals(myRaveId) && cachedApp.getKey().equals(app.getKey())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                getGroupApplicationDao().delete(cachedApp);
            }
        }

        for (GroupApplication app : apps) {
            app.setUuid(MidaLor.getCurrentUser().getRaveId());
            GroupApplication cachedApp = null;
            for (GroupApplication tempApp : cachedApps) {
                if (app.getUuid().equals(tempApp.getUuid()) && app.getKey().equals(tempApp.getKey())) {
                    cachedApp = tempApp;
                    break;
                }
            }
            if (cachedApp != null) {
                updateGroupApplicationsFromNew(cachedApp, app);
                getGroupApplicationDao().update(cachedApp);
            } else {
                getGroupApplicationDao().insert(app);
            }
        }
    }

    /**
     * Performs the same merge for invites addressed to the current user: matched by group key,
     * with each incoming invite stamped with that user's uuid.
     */
    public void saveMyGroupInvites(List<GroupInvite> invites) {
        String myRaveId = MidaLor.getCurrentUser().getRaveId();
        // MidaLor.getCurrentUser() must return a user here, since its id scopes the invites.
        List<GroupInvite> cachedInvites = getGroupInviteDao().queryBuilder().where(GroupInviteDao.Properties.Uuid.eq(myRaveId)).list();

        for (GroupInvite cachedInvite : cachedInvites) {
            boolean found = false;
            for (GroupInvite invite : invites) {
                if (cachedInvite.getUuid().equals(myRaveId) && cachedInvite.getKey().equals(invite.getKey())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                getGroupInviteDao().delete(cachedInvite);
            }
        }

        for (GroupInvite invite : invites) {
            GroupInvite cachedInvite = null;
            invite.setUuid(MidaLor.getCurrentUser().getRaveId());
            for (GroupInvite tempInvite : cachedInvites) {
                if (invite.getUuid().equals(tempInvite.getUuid()) && invite.getKey().equals(tempInvite.getKey())) {
                    cachedInvite = tempInvite;
                    break;
                }
            }
            if (cachedInvite != null) {
                updateGroupInvitesFromNew(cachedInvite, invite);
                getGroupInviteDao().update(cachedInvite);
            } else {
                getGroupInviteDao().insert(invite);
            }
        }
    }

    /**
     * Marks the given groups as joined: cached ones are updated in place with the flag set, and
     * the others are inserted with it set. Where cached memberships are pruned, the group row is
     * kept and only its flag is cleared, so loadGroups still returns it.
     */
    public void saveMyGroups(List<Group> newGroups, boolean deleteOrphans) {
        List<Group> cachedMyGroups = loadMyGroups();
        if (!deleteOrphans) {
            for (Group cachedMyGroup : cachedMyGroups) {
                boolean found = false;
                for (Group newGroup : newGroups) {
                    if (cachedMyGroup.getKey().equals(newGroup.getKey())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    cachedMyGroup.setIsUserMember(false);
                    getGroupDao().update(cachedMyGroup);
                }
            }
        }

        // Reloaded after the flag changes and drawn from all groups, so a group already cached
        // through saveGroups is flagged rather than inserted a second time.
        List<Group> cachedGroups = loadGroups();
        for (Group newGroup : newGroups) {
            Group cachedGroup = null;
            for (Group tempGroup : cachedGroups) {
                if (newGroup.getKey().equals(tempGroup.getKey())) {
                    cachedGroup = tempGroup;
                    break;
                }
            }
            if (cachedGroup != null) {
                cachedGroup.setIsUserMember(true);
                updateGroupFromNew(cachedGroup, newGroup);
                getGroupDao().update(cachedGroup);
            } else {
                newGroup.setIsUserMember(true);
                getGroupDao().insert(newGroup);
            }
        }
    }

    /**
     * Records a locally achieved score on the cached row for the board's latest version, replacing
     * the high score when none is stored or the new one is at least as good. For example, on a
     * descending board with 100 stored, a new 120 gives 120 >= 100, so 120 and its timestamp are
     * saved. An unknown key or an uncached latest version changes nothing.
     */
    public void saveScoreToLocalLB(String key, Integer score, Date timestamp) {
        List<Leaderboard> lbs = getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq(key)).build().list();
        if(lbs.size() > 0) {
            Leaderboard lb = lbs.get(0);
            lb = loadLeaderboardByKeyAndVersion(key, lb.getLatestVersion());
            if(lb != null) {
                if (lb.getHighScore() == null || scoreIsBetter(lb.getIsAsc(), score, lb.getHighScore())) {
                    lb.setHighScore(score);
                    lb.setHighScoreTimestamp(timestamp);
                    getLeaderboardDao().update(lb);
                }
            }
        }
    }

    /**
     * Upserts a user under the given kind. When the uuid is already cached, its row id is reused
     * so that insertOrReplace overwrites that row, and the cached third-party id is copied onto
     * the incoming user before writing.
     */
    public void saveUser(UserKind kind, User user) {
        RaveLog.d(TAG, "Saving user ("+kind+") ["+user.getUuid()+"]");
        User cached = loadUserByUuid(user.getUuid());
        if(cached != null) {
            RaveLog.d(TAG, "Found cached user " + cached.getId());
            user.setId(cached.getId());
            user.setThirdPartyId(cached.getThirdPartyId()); //keep the cached third party id
        }
        user.setKind(kind.ordinal());
        getUserDao().insertOrReplace(user);
    }

    /**
     * Updates only uuid, username, name, display name, username state and profile image of a
     * cached user, keeping its kind and third-party id; an unknown user is inserted as given.
     */
    public void saveUserPartial(User user) {
        RaveLog.d(TAG, "Saving user (partial) "+user.getUuid());
        User cached = loadUserByUuid(user.getUuid());
        if (cached != null) {
            cached.setUuid(user.getUuid());
            cached.setUsername(user.getUsername());
            cached.setName(user.getName());
            cached.setDisplayName(user.getDisplayName());
            cached.setUsernameState(user.getUsernameState());
            cached.setPImageUrl(user.getPImageUrl());
            // Entity update() needs the entity attached to a session, which holds for one loaded
            // by the query above.
            cached.update();
        } else {
            getUserDao().insert(user);
        }
    }

    /**
     * Sets the third-party id and saves the user with kind ACTIVE; an uncached raveId is only
     * logged.
     */
    public void saveUserThirdPartyToken(String raveId, String thirdpartyToken) {
        User user = loadUserByUuid(raveId);
        if(user == null) {
            RaveLog.w(TAG, "No user found for "+raveId);
        } else {
            user.setThirdPartyId(thirdpartyToken);
            saveUser(UserKind.ACTIVE, user);
        }
    }

    /**
     * insertOrReplace works on the primary key, so an achievement without an id becomes a new row
     * even when its key is already cached.
     */
    public void updateAchievement(Achievement achievement) {
        getAchievementDao().insertOrReplace(achievement);
    }
}
