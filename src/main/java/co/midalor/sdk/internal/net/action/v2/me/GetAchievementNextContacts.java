/*
 * Declares a parameterless GET action whose answer is parsed into GetContactsResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsResponseEntity;

/**
 * GET "me/application/achievements/next/contacts": contacts who already unlocked the current user's next achievement.
 */
public class GetAchievementNextContacts extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "application/achievements/next/contacts";

    public GetAchievementNextContacts() {
        // The answer uses the same contacts entity that GetContacts and GetFriendsForApplication
        // use, so all three share one response shape.
        super(PATH, ActionMethod.GET, GetContactsResponseEntity.class);
    }
}
