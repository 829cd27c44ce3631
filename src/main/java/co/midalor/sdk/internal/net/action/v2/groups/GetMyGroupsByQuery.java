package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET "me/groups?query=..": the current user's groups matching a query, given through prepareAction as "query".
 */
public class GetMyGroupsByQuery extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "me/groups";

    public GetMyGroupsByQuery() {
        super(PATH, ActionMethod.GET, GetGroupsResponseEntity.class);
    }
}
