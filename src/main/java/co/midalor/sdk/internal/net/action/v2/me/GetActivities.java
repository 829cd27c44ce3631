/*
 * GET action whose last path segment comes from the FeedType set on it, with the answer parsed
 * into GetActivitiesResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetActivitiesResponseEntity;

import java.util.Locale;

/**
 * GET "me/activities/{feed}", the feed type in lower case, e.g. "me/activities/contacts". Query
 * (prepareAction): anchorUUID, time_offset, order.
 */
public class GetActivities extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "activities/";
    /**
     * Must be set before getPath is read; a null feed type makes getPath throw
     * NullPointerException.
     */
    private FeedType feedType;

    public GetActivities() {
        super(PATH, ActionMethod.GET, GetActivitiesResponseEntity.class);
    }

    public FeedType getFeedType() {
        return feedType;
    }

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
    }

    @Override
    public String getPath() {
        // Locale.US keeps the lower-casing independent of the device language, so that under a
        // Turkish default locale "I" does not become a dotless "ı" and break the path.
        return PATH + feedType.name().toLowerCase(Locale.US);
    }
}
