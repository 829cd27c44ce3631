package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Contacts of the current user. The get methods read the local cache; the update methods refresh
 * it from the server.
 */
public interface RaveContactsManager {

    /**
     * Which external contacts a fetch keeps, judged against the contacts that use this
     * application.
     */
    public enum RaveContactsFilter {
        /** Every contact the sources return. */
        INCLUDE_ALL,
        /** Only contacts that do not use this application. */
        EXCLUDE_USING_APP,
        /** Only contacts that use this application. */
        INCLUDE_ONLY_USING_APP
    }

    /**
     * Receives a list of contacts, or the error.
     */
    public static interface RaveContactsListener {
        void onComplete(List<RaveContact> contacts, RaveException exception);
    }

    void addContactsByUsername(List<String> usernames, RaveCompletionListener listener);

    void addPhoneBookContactsByEmail(List<String> emails, RaveCompletionListener listener);

    /**
     * Builds a contact known only to an external source.
     */
    RaveContact createContactInstance(String externalSource, String externalId, String name, String email);

    void deleteContact(String contactId, RaveCompletionListener listener);

    /**
     * Fetches the contacts of one connect plugin, filtered.
     */
    void fetchExternalFrom(String connectType, RaveContactsFilter filter, RaveContactsListener listener);

    /**
     * Fetches the contacts of every ready connect plugin that supports it, filtered.
     */
    void fetchExternalFromAll(RaveContactsFilter filter, RaveContactsListener listener);

    List<RaveContact> getAll();

    List<RaveContact> getAllUsingApplication(String applicationId);

    List<RaveContact> getAllUsingThisApplication();

    RaveContact getContactByRaveId(String raveId);

    List<RaveContact> getFacebook();

    /**
     * Invites the contacts to the application through one connect plugin.
     */
    void inviteToAppVia(String connectType, List<RaveContact> contacts, String message, RaveCompletionListener listener);

    boolean isFriendSyncEnabled(String friendsSource);

    /**
     * Turns the automatic phone book contacts update on or off.
     */
    void setPhoneBookAutoUpdate(boolean autoUpdate);

    void startFriendSyncFor(String friendsSource, RaveCompletionListener listener);

    void stopFriendSyncFor(String friendsSource);

    void updateAll(RaveCompletionListener listener);

    void updateAllUsingApplication(String applicationId, RaveCompletionListener listener);

    void updateAllUsingThisApplication(RaveCompletionListener listener);

    void updateFacebook(RaveCompletionListener listener);
}
