/*
 * Builds one network action per call for the "me" API, hands it to initAction from
 * AbsApiController, and returns that call's int result. Each method fills its action in one of
 * three ways: setters for path values, a string query map passed to prepareAction, or a
 * RequestEntityBuilder passed to initEntity for the request body. Optional int query values use -1
 * to mean absent and are dropped before the map is sent. getScheduledActionId works the other way
 * round, mapping an already built PostContacts action back to a fixed negative task id chosen by
 * its contacts source.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import android.os.Handler;
import android.text.TextUtils;

import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;
import co.midalor.sdk.internal.net.action.v2.enums.OrderType;
import co.midalor.sdk.internal.net.action.v2.me.pojo.DeleteContactRequestEntity;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the actions of the "me" API and passes them to the represented
 * {@link IActionController} so it can start execution of these actions.
 */
public class MeApiController
		extends
			AbsApiController<IMeApiResponseProcessor>
		implements
			IMeApiController {

	private static final String PATH_SEGMENT = "me";

	/**
	 * Marks an int query value as not specified, so it is left out of the
	 * map of query params
	 */
	private static final int NOT_SPECIFIED = -1;

	/**
	 * Task ids returned by getScheduledActionId, one per contacts source; they are negative and
	 * distinct from -1, which that method returns when nothing matches.
	 */
	public static final int FACEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -100;

	public static final int GPLUS_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -101;

	public static final int PHONEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -102;

	public MeApiController(Handler appScopeInvocationHandler,
			IActionController actionController) {
		super(appScopeInvocationHandler, actionController, PATH_SEGMENT);
	}

	/**
	 * Adds the value as a decimal string only when the map exists, the key is non-empty and the
	 * value is not -1, the same sentinel as NOT_SPECIFIED; for example a page of 3 adds "3", and a
	 * page of -1 adds nothing.
	 */
	private void addIntValueToMapProcedure(Map<String, String> query,
			String key, int value) {

		if (query != null && value != -1
				&& !TextUtils.isEmpty(key)) {
			query.put(key, Integer.toString(value));
		}
	}

	@Override
	public int attachGiftTypeForExternalIdsWithKey(String giftId,
			String externalIds, int amount, String description) {
	  // The constructor takes description, amount, externalIds and giftId in that order, which
	  // differs from this method's parameter order.
	  PostGiftContent action = new PostGiftContent(description, amount, externalIds, giftId);
	  return initAction(action);
	}

	/* interface methods */
	@Override
	public int deleteAchievement(String achievementUuid) {
		DeleteAchievement action = new DeleteAchievement();
		action.setAchievementUuid(achievementUuid);
		return initAction(action);
	}

	@Override
	public int deleteContact(String uuid) {
		// The contact to remove is identified by a User that carries only the uuid.
		final DeleteContactRequestEntity entity = new DeleteContactRequestEntity();
		User mNetworkUser = new User();
		mNetworkUser.setUuid(uuid);
		entity.setUser(mNetworkUser);

		DeleteContact contact = new DeleteContact();
		// The anonymous builder returns the entity filled above instead of creating a new one, so
		// the request body is exactly that entity.
		contact.initEntity(new IAction.RequestEntityBuilder<DeleteContactRequestEntity>() {
			@Override
			public DeleteContactRequestEntity initRequestEntityBuilder() {
				return entity;
			}
		});
		return initAction(contact);
	}

	@Override
	public int fetchIdentities() {
		// false selects the "identities" path; fetchIdentitiesForApplication passes true for
		// "application/identities".
		GetIdentities action = new GetIdentities(false);
		return initAction(action);
	}

	@Override
	public int fetchIdentitiesForApplication() {
		GetIdentities action = new GetIdentities(true);

		return initAction(action);
	}

	@Override
	public int getAchievementNextContacts() {
		GetAchievementNextContacts action = new GetAchievementNextContacts();
		return initAction(action);
	}

	@Override
	public int getAchievements() {
		GetAchievements action = new GetAchievements();
		return initAction(action);
	}

	@Override
	public int getContacts(final String withThirdParty) {
		GetContacts action = new GetContacts();
		// With a null filter, prepareAction is never called, so this method gives the action no
		// query map.
		if (withThirdParty != null) {
			Map<String, String> query = new HashMap<String, String>(2);
			query.put("with_third_party", withThirdParty);

			action.prepareAction(query);
		}
		return initAction(action);
	}

	@Override
	public int getContacts(final String withThirdParty, final int limit,
			final int offset) {
		GetContacts action = new GetContacts();

		// Unlike the one-argument overload, this one always sends offset and limit, with no -1
		// check, and adds with_third_party only when it is non-null.
		Map<String, String> query = new HashMap<String, String>(2);
		if (withThirdParty != null) {
			query.put("with_third_party", withThirdParty);
		}
		query.put("offset", Integer.toString(offset));
		query.put("limit", Integer.toString(limit));
		action.prepareAction(query);

		return initAction(action);
	}

	@Override
	public int getFacebookContacts() {
		GetFacebookContacts contacts = new GetFacebookContacts();
		return this.initAction(contacts);
	}

	@Override
	public int getFeedsByQuery(FeedType feedType,
			GetFeedsRequestBuilder feedsFilter) {
		GetActivities action = new GetActivities();
		action.setFeedType(feedType);
		// The filter decides which of anchorUUID, time_offset and order are sent; see
		// GetFeedsRequestBuilder.getQueryMap.
		Map<String, String> query = feedsFilter.getQueryMap();
		action.prepareAction(query);
		return initAction(action);
	}

	@Override
	public int getFriendsListForApplication(String applicationKey) {
		GetFriendsForApplication action = new GetFriendsForApplication();
		action.setAppUuid(applicationKey);
		return initAction(action);
	}

	@Override
	public int getGiftRequests() {
	  return initAction(new GetGiftRequests());
	}

	@Override
	public int getGifts() {
		GetGifts action = new GetGifts();
		return initAction(action);
	}

	@Override
	public int getGiftsCount() {
		GetGiftsCount action = new GetGiftsCount();
		return initAction(action);
	}

	@Override
	public int getLeaderboard(String leaderboardKey) {
		GetLeaderboard action = new GetLeaderboard();
		action.setKey(leaderboardKey);
		return initAction(action);
	}

	@Override
	public int getLeaderboards() {
		GetLeaderboards action = new GetLeaderboards();
		return initAction(action);
	}

	@Override
	public int getLeaderboardScores(RaveLeaderboardsRequest request) {
		return getLeaderboardScoresInternal(request);
	}

	/**
	 * Key, contacts-only flag and version shape the path in GetLeaderboardScores.getPath, while
	 * paging, user and score values go into the query map.
	 */
	private int getLeaderboardScoresInternal(RaveLeaderboardsRequest request) {
		GetLeaderboardScores action = new GetLeaderboardScores();
		action.setLeaderboardKey(request.getKey());
		action.setContactsOnly(request.isContacts());
		action.setVersion(request.getVersion());

		// For example, page 2, page size -1, an empty uuid, score -1 and adjacent 5 produce the
		// query {page=2, adjacent=5}.
		Map<String, String> query = new HashMap<String, String>();

		addIntValueToMapProcedure(query, GetLeaderboardScores.QPARAM_PAGE,
				request.getPage());
		addIntValueToMapProcedure(query,
				GetLeaderboardScores.QPARAM_PAGE_SIZE, request.getPageSize());

		// The user uuid is a string, so it is skipped when null or empty rather than when -1.
		if (!TextUtils.isEmpty(request.getUuid())) {
			query.put(GetLeaderboardScores.QPARAM_USER_UUID, request.getUuid());
		}
		addIntValueToMapProcedure(query, GetLeaderboardScores.QPARAM_SCORE,
				request.getScore());
		addIntValueToMapProcedure(query,
				GetLeaderboardScores.QPARAM_ADJACENT, request.getAdjacent());

		action.prepareAction(query);

		return initAction(action);
	}

	@Override
	public int getMeGameRecommendations(String appUuid, int limit, int offset) {
		GetMeGameRecommendations action = new GetMeGameRecommendations();
		Map<String, String> query = new HashMap<String, String>(2);

		query.put("offset", Integer.toString(offset));
		query.put("limit", Integer.toString(limit));
		query.put("app_uuid", appUuid);
		action.prepareAction(query);

		return initAction(action);
	}

	@Override
	public int getNextAchievement() {
		GetNextAchievement action = new GetNextAchievement();
		return initAction(action);
	}

	@Override
	public int getRandomUsersForApplication(String applicationKey,
			boolean excludeContacts, int limit) {
		// Application key, exclude flag and limit are set on the action itself rather than passed
		// as a query map.
		GetMeUsersByAppUuid action = new GetMeUsersByAppUuid();
		action.setAppUuid(applicationKey);
		action.setExcludeContacts(excludeContacts);
		action.setLimit(limit);

		return initAction(action);
	}

	@Override
	public int getScheduledActionId(IAction<?> action) {
		// Only PostContacts actions can map to a task id; any other action falls through to -1.
		if (action instanceof PostContacts) {
			ContactsSource source = ((PostContacts<?>) action).getSource();
			// matched by the ordinal position of the contacts source
			switch (source.ordinal()) {
			// Ordinals 1, 3 and 5 map to the FACEBOOK, GPLUS and PHONEBOOK task ids respectively,
			// so reordering the ContactsSource constants changes which source lands on which id.
			case 1:
				return FACEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
			case 3:
				return GPLUS_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
			case 5:
				return PHONEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
			default:
				break;
			}
		}
		return -1;
	}

	@Override
	public int postActivityBrags(String messageType, List<String> recipients) {
		PostActivityBrags action = new PostActivityBrags();
		// The builder collects the message type and recipient list before initEntity attaches it
		// to the action.
		PostActivityBrags.PostActivityBragEntityBuilder builder = new PostActivityBrags.PostActivityBragEntityBuilder();
		builder
				.setMessageType(messageType)
				.setRecipientsList(recipients);
		action.initEntity(builder);
		return initAction(action);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public int postContacts(String appUuid, ContactsSource source,
			ContactsPostField field, List<String> fieldsValues) {
		// An action and a builder are created only in the branches for CONTACTS, GG, FACEBOOK,
		// GOOGLE and GPLUS.
		PostContacts action = null;
		IAction.RequestEntityBuilder builder = null;
		switch (source) {
		case CONTACTS:
		case GG: {
			action = new PostContacts();
			builder = new PostContacts.PostContactsRequestEntityBuilder();
			// For CONTACTS and GG, the field decides which list the values fill, and each of the
			// three cases also writes the source name into the body; any other field leaves the
			// builder with no source and no values.
			switch (field) {
			case EMAILS:
				((PostContacts.PostContactsRequestEntityBuilder) builder).setSources(source)
						.setEmails(fieldsValues);
				break;
			case UUIDS:
				((PostContacts.PostContactsRequestEntityBuilder) builder).setSources(source)
						.setUUIDs(fieldsValues);
				break;
			case USERNAMES:
				((PostContacts.PostContactsRequestEntityBuilder) builder).setSources(source)
						.setUsers(fieldsValues);
				break;
			default:
				break;
			}
			break;
		}
		// The Facebook, Google and Google+ branches take their token from the source constant's
		// extra data and ignore fieldsValues; only the Google and Google+ bodies also carry
		// appUuid.
		case FACEBOOK: {
			action = new PostContacts();
			builder = new PostContacts.PostFacebookContactsRequestEntityBuilder();
			((PostContacts.PostFacebookContactsRequestEntityBuilder) builder)
					.setFacebookToken(source.getExtraData());
			break;
		}
		case GOOGLE: {
			action = new PostContacts();
			builder = new PostContacts.PostGoogleContactsRequestEntityBuilder();
			((PostContacts.PostGoogleContactsRequestEntityBuilder) builder)
					.setToken(source.getExtraData()).setAppUUID(appUuid);
			break;
		}
		case GPLUS: {
			action = new PostContacts();
			builder = new PostContacts.PostGplusContactsRequestEntityBuilder();
			((PostContacts.PostGplusContactsRequestEntityBuilder) builder)
					.setGplusToken(source.getExtraData()).setAppUUID(appUuid);
			break;
		}
		default:
			break;
		}
		// The source is stored on the action because PostContacts.getPath builds the request path
		// from it and getScheduledActionId reads it back.
		action.setSource(source);
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int postFacebookContacts(String facebookToken) {
		PostMeFacebookContacts action = new PostMeFacebookContacts();
		// The body is built with PostFacebookToken's builder, even though the action sent is
		// PostMeFacebookContacts.
		PostFacebookToken.PostFacebookTokenRequestEntityBuilder builder = new PostFacebookToken.PostFacebookTokenRequestEntityBuilder();
		builder
				.setFacebookToken(facebookToken);
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int postFacebookMessageWithMedia(String facebookToken,
			String message, String url) {
		PostFacebookMessageWithMedia action = new PostFacebookMessageWithMedia();
		PostFacebookMessageWithMedia.PostFacebookMessageWithMediaEntityBuilder builder = new PostFacebookMessageWithMedia.PostFacebookMessageWithMediaEntityBuilder();
		builder
				.setFacebookMessage(message).setToken(facebookToken);
		// The media url is set on the action itself, apart from the message and token that go into
		// the body builder.
		action.setImageUrl(url);
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int postFacebookToken(String fbToken) {
		final PostFacebookToken postFacebookToken = new PostFacebookToken();
		PostFacebookToken.PostFacebookTokenRequestEntityBuilder builder = new PostFacebookToken.PostFacebookTokenRequestEntityBuilder();
		builder.setFacebookToken(fbToken);
		postFacebookToken.initEntity(builder);

		return initAction(postFacebookToken);
	}

	@Override
	public int postFbBrag(String fbToken, String fbMessage) {
		PostFbBrag action = new PostFbBrag();
		PostFbBrag.PostFbBragRequestEntityBuilder builder = new PostFbBrag.PostFbBragRequestEntityBuilder();
		builder.setFbToken(fbToken).setMessage(
				fbMessage);
		action.initEntity(builder);

		return initAction(action);
	}

	@Override
	public int postProfileImage(String imgUrl) {
		// Only the image url is set, and no request entity builder is attached.
		final PostMeProfileImageUpload postMeProfileImageUpload = new PostMeProfileImageUpload();
    postMeProfileImageUpload.setImageUrl(imgUrl);

		return initAction(postMeProfileImageUpload);
	}

	/*
	 * @see
	 * co.midalor.sdk.internal.net.action.v2.me.IMeApiController#postTwitterMessage
	 * (java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int postTwitterMessage(String twitterToken, String twitterSecret,
			String messageText) {
		PostTwitterMessage action = new PostTwitterMessage();
		PostTwitterMessage.PostTwitterMessageEntityBuilder builder = new PostTwitterMessage.PostTwitterMessageEntityBuilder();
		builder
				.setTwitterMessage(messageText).setTokenKey(twitterToken)
				.setTokenSecret(twitterSecret);
		action.initEntity(builder);
		return initAction(action);
	}

	/*
	 * @see
	 * co.midalor.sdk.internal.net.action.v2.me.IMeApiController#postTwitterMessageWithMedia
	 * (java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int postTwitterMessageWithMedia(String twitterToken,
			String twitterSecret, String messageText, String mediaUrl) {
		PostTwitterMessageWithMedia action = new PostTwitterMessageWithMedia();
		PostTwitterMessageWithMedia.PostTwitterMessageWithMediaEntityBuilder builder = new PostTwitterMessageWithMedia.PostTwitterMessageWithMediaEntityBuilder();
		builder
				.setTwitterMessage(messageText).setTokenKey(twitterToken)
				.setTokenSecret(twitterSecret);
		action.setImageUrl(mediaUrl);
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int putMe(PutMe.PutMeRequestEntityBuilder builder) {
		PutMe action = new PutMe();
		// The caller supplies the filled builder, which is attached unchanged.
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int requestGift(String gift, String appGiftId, List<String> recipients) {
	  // Gift, app gift id and recipients go straight into the constructor, with no builder or
	  // query map involved.
	  return initAction(new RequestGift(gift, appGiftId, recipients));
	}

	@Override
	public int sendGift(String gift, String appGiftId, List<String> recipients) {
	  return initAction(new SendGift(gift, appGiftId, recipients));
	}

	/*
	 * @see
	 * co.midalor.sdk.internal.net.action.v2.me.IMeApiController#sendGiftToExternalContacts
	 * (java.lang.String, java.util.List, java.util.List)
	 */
	@Override
	public int sendGiftToExternalContacts(String appUuid,
			List<String> giftUuids, List<String> externalIds) {
	  return initAction(new SendGiftExternal(appUuid, giftUuids, externalIds));
	}

	/**
	 * Collects optional feed filters and turns them into query params for getFeedsByQuery; unset
	 * fields are left out of the map.
	 */
	public static class GetFeedsRequestBuilder {
		private static final String ANCHOR_UUID_QPARAM = "anchorUUID";
		private static final String ORDER_QPARAM = "order";
		private static final String TIME_OFFSET_QPARAM = "time_offset";

		/**
		 * -1 marks the time offset as unset, the same convention as NOT_SPECIFIED in the outer
		 * class.
		 */
		private static final int DEF_TIMEOFFSET = -1;

		private String anchorUUID;
		private OrderType order;
		private int timeOffset = DEF_TIMEOFFSET;

		public GetFeedsRequestBuilder addOrder(OrderType order) {
			this.order = order;
			return this;
		}

		public GetFeedsRequestBuilder addTimeOffset(int timeOffset) {
			this.timeOffset = timeOffset;
			return this;
		}

		String getAnchorUUID() {
			return anchorUUID;
		}

		OrderType getOrder() {
			return order;
		}

		/**
		 * For example, anchorUUID "a1", timeOffset -1 and a non-null order yield a map with
		 * anchorUUID=a1 and order set to the constant's name; time_offset is omitted.
		 */
		public Map<String, String> getQueryMap() {
			Map<String, String> query = new HashMap<String, String>();
			if (!TextUtils.isEmpty(anchorUUID)) {
				query.put(ANCHOR_UUID_QPARAM, anchorUUID);
			}
			if (timeOffset != DEF_TIMEOFFSET) {
				query.put(TIME_OFFSET_QPARAM, Integer.toString(timeOffset));
			}
			if (order != null) {
				query.put(ORDER_QPARAM, order.name());
			}
			return query;
		}

		int getTimeOffset() {
			return timeOffset;
		}

		public void setAnchorUUID(String anchorUUID) {
			this.anchorUUID = anchorUUID;
		}
	}

}
