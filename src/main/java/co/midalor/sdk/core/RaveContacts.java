/*
 * Forwards static contact calls to the shared MidaLor.contactsManager with arguments unchanged and
 * returns its results as is. That field must be assigned before any call, or the dereference
 * throws NullPointerException. The get methods return a List directly, and each has an update
 * counterpart that takes a RaveCompletionListener: getAll with updateAll, getFacebook with
 * updateFacebook, and the application-filtered pairs likewise. External contacts come back only
 * through a RaveContactsListener. fetchExternalFrom names one source, while fetchExternalFromAll
 * takes no source name.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

import java.util.List;

/**
 * Static facade over MidaLor.contactsManager.
 */
public class RaveContacts {

    protected static final String TAG = "RaveContacts";

    public static void addContactsByUsername(List<String> usernames, final RaveCompletionListener listener) {
        MidaLor.contactsManager.addContactsByUsername(usernames, listener);
    }

    public static void addPhoneBookContactsByEmail(List<String> emails, final RaveCompletionListener listener) {
        MidaLor.contactsManager.addPhoneBookContactsByEmail(emails, listener);
    }

    /**
     * Forwards to the manager's addContactsByUsername, the same call the method above makes, so
     * the two behave identically.
     */
    public static void addRaveContactsByUsername(List<String> usernames, final RaveCompletionListener listener) {
        MidaLor.contactsManager.addContactsByUsername(usernames, listener);
    }

    public static void deleteContact(String contactId, final RaveCompletionListener listener) {
        MidaLor.contactsManager.deleteContact(contactId, listener);
    }

    /**
     * Results arrive in the RaveContactsListener, not as a return value. The filter is passed
     * through untouched.
     */
    public static void fetchExternalFrom(String contactSource, RaveContactsManager.RaveContactsFilter filter, final RaveContactsManager.RaveContactsListener listener) {
        MidaLor.contactsManager.fetchExternalFrom(contactSource, filter, listener);
    }

    public static void fetchExternalFromAll(RaveContactsManager.RaveContactsFilter filter, final RaveContactsManager.RaveContactsListener listener) {
        MidaLor.contactsManager.fetchExternalFromAll(filter, listener);
    }

    public static List<RaveContact> getAll() {
        return MidaLor.contactsManager.getAll();
    }

    /**
     * Passes an explicit application id. getAllUsingThisApplication below passes none and leaves
     * the choice of id to the manager.
     */
    public static List<RaveContact> getAllUsingApplication(String applicationId) {
        return MidaLor.contactsManager.getAllUsingApplication(applicationId);
    }

    public static List<RaveContact> getAllUsingThisApplication() {
        return MidaLor.contactsManager.getAllUsingThisApplication();
    }

    public static List<RaveContact> getFacebook() {
        return MidaLor.contactsManager.getFacebook();
    }

    public static void inviteToAppVia(String contactSource, List<RaveContact> invitees, String message, final RaveCompletionListener listener) {
        MidaLor.contactsManager.inviteToAppVia(contactSource, invitees, message, listener);
    }

    public static boolean isFriendSyncEnabled(String raveUserId) {
        return MidaLor.contactsManager.isFriendSyncEnabled(raveUserId);
    }

    public static void setPhoneBookAutoUpdate(boolean autoUpdate) {
        MidaLor.contactsManager.setPhoneBookAutoUpdate(autoUpdate);
    }

    /**
     * Reaches contactsManager, whereas RaveFriends.startFriendSyncFor with the same signature
     * reaches friendsManager. The two facades therefore call different managers.
     */
    public static void startFriendSyncFor(String userId, RaveCompletionListener listener) {
        MidaLor.contactsManager.startFriendSyncFor(userId, listener);
    }

    public static void stopFriendSyncFor(String userId) {
        MidaLor.contactsManager.stopFriendSyncFor(userId);
    }

    public static void updateAll(final RaveCompletionListener listener) {
        MidaLor.contactsManager.updateAll(listener);
    }

    public static void updateAllUsingApplication(String applicationId, final RaveCompletionListener listener) {
        MidaLor.contactsManager.updateAllUsingApplication(applicationId, listener);
    }

    public static void updateAllUsingThisApplication(final RaveCompletionListener listener) {
        MidaLor.contactsManager.updateAllUsingThisApplication(listener);
    }

    public static void updateFacebook(final RaveCompletionListener listener) {
        MidaLor.contactsManager.updateFacebook(listener);
    }

    /**
     * Unlike the other methods here, this one is not static, so a caller needs a RaveContacts
     * instance. The instance holds no state and only forwards.
     */
    public RaveContact getContactByRaveId(String raveId) {
        return MidaLor.contactsManager.getContactByRaveId(raveId);
    }

}
