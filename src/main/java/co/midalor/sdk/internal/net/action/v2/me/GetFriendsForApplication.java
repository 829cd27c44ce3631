/*
 * GET action whose path is built on each call from the application uuid set on it, with the answer
 * parsed as a contacts list.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsResponseEntity;


/**
 * GET "me/applications/{appUuid}/friends": the current user's contacts who use that application.
 */
public class GetFriendsForApplication extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "applications/";
    /**
     * Must be set before getPath is read; if it is left null, the path becomes
     * "applications/null/friends".
     */
    private String appUuid;

    public GetFriendsForApplication() {
        super(PATH, ActionMethod.GET, GetContactsResponseEntity.class);
    }

    public String getAppUuid() {
        return appUuid;
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    @Override
    public String getPath() {
        // Example: appUuid "a1" gives "applications/a1/friends".
        return PATH + appUuid + "/friends";
    }
}
