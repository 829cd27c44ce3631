/*
 * Entry points for the "me" API: the methods take plain values or builders, start the matching
 * request and return an int id at once instead of the answer.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;

import java.util.List;

/**
 * Calls of the "me" API. Each builds one action, starts it and returns the id initAction gives.
 */
public interface IMeApiController {

    int attachGiftTypeForExternalIdsWithKey(String giftId, String externalIds, int amount, String description);

    int deleteAchievement(String achievementUuid);

    int deleteContact(String uuid);

    int fetchIdentities();

    int fetchIdentitiesForApplication();

    int getAchievementNextContacts();

    int getAchievements();

    /**
     * withThirdParty is a String; GetContacts takes with_third_party, offset and limit as query
     * values, and the overload below takes limit before offset.
     */
    int getContacts(String withThirdParty);

    int getContacts(String withThirdParty, int limit, int offset);

    int getFacebookContacts();

    /**
     * GetActivities turns a FeedType into its path segment by lower-casing the constant's name.
     */
    int getFeedsByQuery(FeedType feedType, MeApiController.GetFeedsRequestBuilder feedsFilter);

    int getFriendsListForApplication(String applicationKey);

    int getGiftRequests();

    int getGifts();

    int getGiftsCount();

    int getLeaderboard(String leaderboardKey);

    int getLeaderboards();

    int getLeaderboardScores(RaveLeaderboardsRequest request);

    /**
     * As in getContacts, limit comes before offset here.
     */
    int getMeGameRecommendations(String appUuid, int limit, int offset);

    int getNextAchievement();

    /**
     * GetMeUsersByAppUuid, which takes the same three values, leaves a limit below zero out of its
     * query.
     */
    int getRandomUsersForApplication(String applicationKey, boolean excludeContacts, int limit);

    int postActivityBrags(String messageType, List<String> recipients);

    /**
     * Posts contacts of one source. For GOOGLE and GPLUS the first argument is the application
     * uuid; the tokens of FACEBOOK, GOOGLE and GPLUS come from source.getExtraData().
     */
    int postContacts(String appUuid, ContactsSource source, ContactsPostField field, List<String> fieldsValues);

    int postFacebookContacts(String facebookToken);

    /**
     * PostFacebookMessageWithMedia sends the token and message in its body and the image location
     * as the image_url query value.
     */
    int postFacebookMessageWithMedia(String facebookToken, String message, String url);

    int postFacebookToken(String fbToken);

    int postFbBrag(String fbToken, String fbMessage);

    int postProfileImage(String imgUrl);

    int postTwitterMessage(String twitterToken, String twitterSecret, String messageText);

    int postTwitterMessageWithMedia(String twitterToken, String twitterSecret, String messageText, String mediaUrl);

    int putMe(PutMe.PutMeRequestEntityBuilder builder);

    int requestGift(String gift, String appGiftId, List<String> recipients);

    int sendGift(String gift, String appGiftId, List<String> recipients);

    int sendGiftToExternalContacts(String appUuid, List<String> giftUuids, List<String> externalIds);
}
