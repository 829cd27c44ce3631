package co.midalor.sdk.internal.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * Internal part of the followers manager, reached by casting MidaLor.followersManager.
 */
public interface RaveCoreFollowers {

    /**
     * Posts phone book e-mail addresses to the given followers lists.
     */
    void postPhonebookContactsByEmail(List<String> emails, List<String> lists, RaveCompletionListener listener);
}
