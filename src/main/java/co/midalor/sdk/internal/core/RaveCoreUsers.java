package co.midalor.sdk.internal.core;

import java.util.Collection;

/**
 * Internal part of the users manager, reached by casting MidaLor.usersManager.
 */
public interface RaveCoreUsers {

    /**
     * Tells every current-user observer which properties changed.
     */
    void fireUserDataChanged(Collection<String> changedProperties);
}
