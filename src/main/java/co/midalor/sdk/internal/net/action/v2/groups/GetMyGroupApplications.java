/*
 * Declares a parameterless GET action whose answer, the current user's pending group applications,
 * is parsed into GetMyGroupApplicationsResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET "me/groups/applications": the current user's pending applications to groups.
 */
public class GetMyGroupApplications extends AbsNetworkAction<EmptyRequestEntity> {
    /**
     * This path already starts with "me/", unlike the relative paths of the me-package actions.
     */
    private static final String PATH = "me/groups/applications";

    public GetMyGroupApplications() {
        super(PATH, ActionMethod.GET, GetMyGroupApplicationsResponseEntity.class);
    }
}
