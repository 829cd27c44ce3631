/*
 * Callback contract for the "me" actions: an implementation receives one call per finished action,
 * with the answer typed as that action's response entity, and failures go to a single Error
 * method.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import android.os.Bundle;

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

/**
 * Receives the answers of the "me" actions. Each method is named after the action class whose
 * answer it takes; where a Bundle is passed, it holds that action under "ACTION_PARAM" (the
 * answer alone does not say which contact, achievement, application or leaderboard page it is
 * for).
 */
public interface IMeApiResponseProcessor {

    /** Bundle: the DeleteAchievement action (getAchievementUuid). */
    void DeleteAchievement(BaseResponseEntity entity, Bundle optParameters);

    /** Bundle: the DeleteContact action (getContactUuid). */
    void DeleteContact(BaseResponseEntity entity, Bundle optParameters);

    /**
     * GetAchievementNextContacts, GetContacts and GetFriendsForApplication all deliver
     * GetContactsResponseEntity, the class these three actions pass to their constructors; only
     * GetFriendsForApplication also receives a Bundle to tell the applications apart.
     */
    void GetAchievementNextContacts(GetContactsResponseEntity entity);

    void GetAchievements(GetAchievementsResponseEntity entity);

    /**
     * There is no Bundle here, so the feed type that GetActivities put into its path does not
     * reach this callback.
     */
    void GetActivities(GetActivitiesResponseEntity entity);

    void GetContacts(GetContactsResponseEntity entity);

    void GetFacebookContacts(GetFacebookContactsResponseEntity entity);

    /** Bundle: the GetFriendsForApplication action (getAppUuid). */
    void GetFriendsForApplication(GetContactsResponseEntity entity, Bundle optParameters);

    void GetGiftRequests(GetGiftRequestsResponseEntity entity);

    void GetGifts(GetGiftsResponseEntity entity);

    void GetGiftsCount(GetGiftsCountResponseEntity entity);

    void GetIdentities(GetIdentitiesResponseEntity entity);

    /**
     * GetLeaderboard receives no Bundle either, so the key set on the action is not passed along.
     */
    void GetLeaderboard(GetLeaderboardResponseEntity entity);

    void GetLeaderboards(GetLeaderboardsResponseEntity entity);

    /** Bundle: the GetLeaderboardScores action, as RaveMeCache.saveLeaderboardView needs it. */
    void GetLeaderboardScores(GetLeaderboardScoresResponseEntity entity, Bundle optParameters);

    /**
     * The answer stays an untyped BaseResponseEntity because GetMeGameRecommendations declares
     * BaseResponseEntity.class as its response type.
     */
    void GetMeGameRecommendations(BaseResponseEntity entity);

    /**
     * The application uuid, exclude_contacts and limit given to GetMeUsersByAppUuid are not passed
     * back with the answer.
     */
    void GetMeUsersByAppUuid(GetUsersResponseEntity entity);

    void GetNextAchievement(GetAchievementResponseEntity entity);

    /**
     * Typed with the response class that PostActivityBrags passes to its constructor.
     */
    void PostActivityBrags(PostActivityBragsResponseEntity entity);

    /**
     * Posting contacts answers with the bare BaseResponseEntity, whatever the ContactsSource.
     */
    void PostContacts(BaseResponseEntity entity);

    void PostFacebookMessageWithMedia(BaseResponseEntity entity);

    void PostFacebookToken(BaseResponseEntity entity);

    void PostFbBrag(BaseResponseEntity entity);

    void PostGiftContent(BaseResponseEntity entity);

    void PostMeFacebookContacts(BaseResponseEntity entity);

    /**
     * The profile image upload and PutMe both answer with UserResponseEntity.
     */
    void PostMeProfileImageUpload(UserResponseEntity entity);

    void PostTwitterMessage(BaseResponseEntity entity);

    void PostTwitterMessageWithMedia(BaseResponseEntity entity);

    void PutMe(UserResponseEntity entity);

    void RequestGift(BaseResponseEntity entity);

    void SendGift(BaseResponseEntity entity);

    void SendGiftExternal(BaseResponseEntity entity);

    /** Any failed "me" action. */
    void Error(ErrorEntity errorEntity);
}
