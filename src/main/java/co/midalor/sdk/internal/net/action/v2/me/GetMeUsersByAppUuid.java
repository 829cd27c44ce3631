package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetUsersResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * GET "me/applications/{appUuid}/users?exclude_contacts=..&limit=..": random users of an
 * application, optionally without the current user's contacts.
 */
public class GetMeUsersByAppUuid extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "applications/";
    private String appUuid;

    public GetMeUsersByAppUuid() {
        super(PATH, ActionMethod.GET, GetUsersResponseEntity.class);
    }

    public void setAppUuid(String appUuid) {
        this.appUuid = appUuid;
    }

    public void setExcludeContacts(boolean excludeContacts) {
        putQuery("exclude_contacts", Boolean.toString(excludeContacts));
    }

    /**
     * A limit of -1 or less is left out of the query, and the server picks the count.
     */
    public void setLimit(int limit) {
        if (limit > -1) {
            putQuery("limit", Integer.toString(limit));
        }
    }

    private void putQuery(String key, String value) {
        Map<String, String> query = new HashMap<String, String>(1);
        query.put(key, value);
        prepareAction(query);
    }

    @Override
    public String getPath() {
        return PATH + appUuid + "/users";
    }
}
