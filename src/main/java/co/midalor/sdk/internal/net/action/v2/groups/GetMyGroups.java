package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET "me/groups": the groups the current user belongs to.
 */
public class GetMyGroups extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "me/groups";

    public GetMyGroups() {
        super(PATH, ActionMethod.GET, GetGroupsResponseEntity.class);
    }
}
