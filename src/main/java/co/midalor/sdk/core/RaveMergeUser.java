package co.midalor.sdk.core;

/**
 * The other Rave account in an account conflict, handed to a RaveMergePolicy so it can decide
 * whether the current user should be merged into it.
 */
public interface RaveMergeUser extends RaveUser {

    /**
     * @return the app data key the other account has selected for this application
     */
    String getSelectedAppDataKey();
}
