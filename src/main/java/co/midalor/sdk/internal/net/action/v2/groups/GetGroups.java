/*
 * Defines a bodiless GET action on the "groups" path whose answer is read into a
 * GetGroupsResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET "groups": every group the server lists.
 */
public class GetGroups extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "groups";

    public GetGroups() {
        // This uses the same path and response class as GetGroupsByQuery, but the query map starts
        // empty, so the URL carries no query unless prepareAction adds some.
        super(PATH, ActionMethod.GET, GetGroupsResponseEntity.class);
    }
}
