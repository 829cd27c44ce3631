package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET "groups?query=..": groups matching a query, given through prepareAction as "query".
 */
public class GetGroupsByQuery extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups";

    public GetGroupsByQuery() {
        super(PATH, ActionMethod.GET, GetGroupsResponseEntity.class);
    }
}
