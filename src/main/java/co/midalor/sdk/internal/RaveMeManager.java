/*
 * Carries the current user's calls to the server and their answers back. Public methods look up
 * MeApiController through the mediator and fire requests; the controller later calls the
 * MeResponseProcessor that the base constructor registered, one handler per action. Handlers whose
 * answer feeds the RaveMeCache write it, some with the help of the request action the controller
 * put in the Bundle, and then publish the entity data to the single operation callback. Every
 * result shares DEF_OP_ID, so the id alone cannot tell calls apart; errors carry the server's code
 * instead.
 */
package co.midalor.sdk.internal;

import android.os.Bundle;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.DeleteAchievement;
import co.midalor.sdk.internal.net.action.v2.me.DeleteContact;
import co.midalor.sdk.internal.net.action.v2.me.GetFriendsForApplication;
import co.midalor.sdk.internal.net.action.v2.me.IMeApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.action.v2.me.PutMe;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetAchievementsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetActivitiesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetFacebookContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftRequestsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsCountResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetGiftsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetIdentitiesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetUsersResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostActivityBragsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.UserResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.List;

/**
 * "Me" API manager: forwards the current user's calls to MeApiController and turns each answer
 * into a published result, writing what the answer carries to its RaveMeCache first.
 */
public class RaveMeManager extends RaveBaseManager<IMeApiResponseProcessor, MeApiController> {

    private static final String TAG = "RaveMeManager";

    /**
     * Every result and error is published under this one id, as in the other API managers.
     */
    private static final int DEF_OP_ID = -1;

    /**
     * Random users limit meaning "not given": the server picks the count.
     */
    private static final int DEF_RANDOM_USERS_LIMIT = -1;

    /**
     * Plugin key that getFacebookToken passes to getCurrentTokenFrom to read the Facebook plugin's
     * current token.
     */
    private static final String FACEBOOK_KEY = "Facebook";

    /**
     * In this class written only by the response handlers; exposed through getCache so callers can
     * read what the latest answers stored.
     */
    private final RaveMeCache cache;

    public RaveMeManager(RaveSessionMediator mediator) {
        super(mediator);
        // Assigned after super(), although super() has already registered the processor; handlers
        // read cache only when an answer is handled, so it must be set before any answer is
        // processed.
        cache = new RaveMeCache(mediator);
    }

    @Override
    public Class<MeApiController> getApiController() {
        // Tells the base constructor which controller to fetch from the mediator and register the
        // processor with.
        return MeApiController.class;
    }

    @Override
    public IMeApiResponseProcessor getResponseProcessor() {
        // Builds a new processor on each call; the base constructor calls it once and hands the
        // result to the controller.
        return new MeResponseProcessor();
    }

    public RaveMeCache getCache() {
        return cache;
    }

    /**
     * Reads the ACTION_PARAM entry the controller puts in the Bundle: the action that was answered.
     */
    private static Object getAction(Bundle optParameters) {
        // optParameters must be non-null; callers cast the returned action to the type of their
        // own request, and the cast fails if the Bundle holds a different action.
        return optParameters.get(AbsApiController.ACTION_PARAM);
    }

    /**
     * Handlers that carry data for the cache write it first and then publish; the others only
     * publish.
     */
    public class MeResponseProcessor implements IMeApiResponseProcessor {

        @Override
        public void DeleteAchievement(BaseResponseEntity entity, Bundle optParameters) {
            // The uuid comes from the stored DeleteAchievement action rather than from the answer,
            // so the cache drops exactly the achievement that was requested, before the result is
            // published.
            cache.deleteAchievement(((DeleteAchievement) getAction(optParameters)).getAchievementUuid());
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void DeleteContact(BaseResponseEntity entity, Bundle optParameters) {
            // Same pattern as DeleteAchievement: the contact uuid is read from the DeleteContact
            // action.
            cache.deleteContact(((DeleteContact) getAction(optParameters)).getContactUuid());
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetAchievementNextContacts(GetContactsResponseEntity entity) {
            // Published only; the cached contacts are left as they were, unlike in GetContacts.
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetAchievements(GetAchievementsResponseEntity entity) {
            // Cache first, then publish, so a callback that reads getCache inside publishResult
            // already sees the new achievements.
            cache.saveAchievements(entity.getData(), true);
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetActivities(GetActivitiesResponseEntity entity) {
            // Activities are published only.
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetContacts(GetContactsResponseEntity entity) {
            cache.saveContacts(entity.getData());
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetFacebookContacts(GetFacebookContactsResponseEntity entity) {
            cache.saveFacebookContacts(entity.getData());
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetFriendsForApplication(GetContactsResponseEntity entity, Bundle optParameters) {
            // The friends are saved with the app uuid read from the GetFriendsForApplication
            // action, tying the cached list to the application it was requested for.
            cache.saveFriends(entity.getData(), ((GetFriendsForApplication) getAction(optParameters)).getAppUuid());
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetGiftRequests(GetGiftRequestsResponseEntity entity) {
            // Same write-then-publish order for gift requests.
            cache.saveGiftRequests(entity.getData());
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetGifts(GetGiftsResponseEntity entity) {
            // The gifts are cached before publishing, so a callback reading gifts through getCache
            // sees this answer.
            cache.saveGifts(entity.getData());
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetGiftsCount(GetGiftsCountResponseEntity entity) {
            // Only publishes the count; no gift data is cached.
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetIdentities(GetIdentitiesResponseEntity entity) {
            // Identities are published only and not cached.
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetLeaderboard(GetLeaderboardResponseEntity entity) {
            cache.saveLeaderboard(entity.getData());
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetLeaderboards(GetLeaderboardsResponseEntity entity) {
            cache.saveLeaderboards(entity.getData());
            // Saves the whole list, whereas GetLeaderboard saves a single leaderboard through
            // saveLeaderboard.
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetLeaderboardScores(GetLeaderboardScoresResponseEntity entity, Bundle optParameters) {
            // The only handler that gives the cache the whole entity plus the uncast action, so
            // the cache receives the request that produced these scores together with them.
            cache.saveLeaderboardView(entity, getAction(optParameters));
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetMeGameRecommendations(BaseResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        /**
         * The users are published for the caller and not cached: they are no contacts of the
         * current user.
         */
        @Override
        public void GetMeUsersByAppUuid(GetUsersResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void GetNextAchievement(GetAchievementResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void PostActivityBrags(PostActivityBragsResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void PostContacts(BaseResponseEntity entity) {
            // Published only; the cache is not touched here.
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void PostFacebookMessageWithMedia(BaseResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void PostFacebookToken(BaseResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void PostFbBrag(BaseResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void PostGiftContent(BaseResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void PostMeFacebookContacts(BaseResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        /**
         * The user is published, not cached here: the users manager saves it as the current user
         * and works out what changed against the cached copy.
         */
        @Override
        public void PostMeProfileImageUpload(UserResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void PostTwitterMessage(BaseResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void PostTwitterMessageWithMedia(BaseResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        /**
         * Published, not cached here, for the same reason as PostMeProfileImageUpload.
         */
        @Override
        public void PutMe(UserResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void RequestGift(BaseResponseEntity entity) {
            // Gift requests and sends publish only; the cached gifts and gift requests stay as
            // they were.
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void SendGift(BaseResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void SendGiftExternal(BaseResponseEntity entity) {
            publishOperationResult(DEF_OP_ID, entity.getData());
        }

        @Override
        public void Error(ErrorEntity errorEntity) {
            // Errors go out under the server's error code, not DEF_OP_ID, so a callback can tell
            // them from results by id; with no callback set, publishError only logs them.
            publishError(errorEntity.getError().getCode(), errorEntity.getError().getMessage());
        }
    }

    //------------------------ MeApiController ------------------------

    private MeApiController controller() {
        // Looked up through the mediator on every call, so requests go to whichever
        // MeApiController it holds at that moment; the processor was registered only once, in the
        // constructor.
        return mMediator.getApiController(MeApiController.class);
    }

    public void getAchievements() {
        controller().getAchievements();
    }

    public void getLeaderboards() {
        controller().getLeaderboards();
    }

    public void getLeaderboard(String key) {
        controller().getLeaderboard(key);
    }

    public void getLeaderboardScores(RaveLeaderboardsRequest request) {
        controller().getLeaderboardScores(request);
    }

    public void postContacts(ContactsSource source, ContactsPostField field, List<String> values) {
        // The controller's first parameter is always null from here; only source, field and values
        // vary.
        controller().postContacts(null, source, field, values);
    }

    public void deleteContact(String uuid) {
        controller().deleteContact(uuid);
    }

    /**
     * Fetches every contact of the current user.
     */
    public void getContacts() {
        controller().getContacts(null);
    }

    /**
     * Fetches the contacts, each with its data from the given third-party source.
     */
    public void getContacts(String thirdPartySource) {
        controller().getContacts(thirdPartySource);
    }

    /**
     * Fetches the contacts that use the given application.
     */
    public void getFriendsForApplication(String appId) {
        controller().getFriendsListForApplication(appId);
    }

    public void getFacebookContacts() {
        controller().getFacebookContacts();
    }

    public void getIdentities() {
        controller().fetchIdentities();
    }

    public void getIdentitiesForApplication() {
        controller().fetchIdentitiesForApplication();
    }

    /**
     * Random users of this application (the ApplicationID setting), contacts included.
     */
    public void getRandomUsersForApplication() {
        // Worked chain: with no argument the ApplicationID setting becomes the key, then the
        // one-argument form adds excludeContacts false and limit -1, so the controller gets
        // (appId, false, -1).
        getRandomUsersForApplication(RaveSettings.get(RaveSettings.General.ApplicationID));
    }

    public void getRandomUsersForApplication(String applicationKey) {
        // Keeps contacts in the result and sends DEF_RANDOM_USERS_LIMIT, leaving the count to the
        // server.
        getRandomUsersForApplication(applicationKey, false, DEF_RANDOM_USERS_LIMIT);
    }

    public void getRandomUsersForApplication(String applicationKey, boolean excludeContacts, int limit) {
        // The overload the other two reach; its arguments go to the controller unchanged.
        controller().getRandomUsersForApplication(applicationKey, excludeContacts, limit);
    }

    /**
     * Sends the user's profile fields (username, names, e-mail, gender, birthdate).
     */
    public void putMe(User user) {
        // Only the builder sees the User; this method does not touch the cache.
        controller().putMe(new PutMe.PutMeRequestEntityBuilder().setUser(user));
    }

    public void postProfileImage(String path) {
        controller().postProfileImage(path);
    }

    /**
     * Posts to Facebook with the Facebook plugin's current token.
     */
    public void postFacebookMessageWithImage(String caption, String imagePath) {
        // The token is read at call time, not stored, so a Facebook login made just before the
        // post is used.
        controller().postFacebookMessageWithMedia(getFacebookToken(), caption, imagePath);
    }

    public void postFbBrag(String caption) {
        // Same call-time token lookup as postFacebookMessageWithImage.
        controller().postFbBrag(getFacebookToken(), caption);
    }

    private String getFacebookToken() {
        return MidaLor.authenticationManager.getCurrentTokenFrom(FACEBOOK_KEY);
    }
}
