package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET "me/groups/invites": the group invites the current user has received.
 */
public class GetMyGroupInvites extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "me/groups/invites";

    public GetMyGroupInvites() {
        super(PATH, ActionMethod.GET, GetMyGroupInvitesResponseEntity.class);
    }
}
