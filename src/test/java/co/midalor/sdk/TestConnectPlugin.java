package co.midalor.sdk;

import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.connect.RaveConnectPluginShareRequestsListener;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A connect plugin for an outside network of the test's making: ready at once, a token on
 * request, the contacts and share answers the test sets, and a record of what it was asked to
 * share and post. Its contact lists sync through the SDK (RaveConnectPluginBase.doSyncContactLists).
 */
public class TestConnectPlugin extends RaveConnectPluginBase {

    private final String key;
    public String token;
    /** What fetchExternalContacts answers: the contacts, or the error when set. */
    public List<RaveContact> contacts = new ArrayList<>();
    public RaveException contactsError;
    /** What getShareInstallId answers. */
    public String shareInstallId;
    /** Each share: {recipients, subject, message}; each post: {action, message, link}. */
    public final List<Object[]> shares = new ArrayList<>();
    public final List<Object[]> posts = new ArrayList<>();

    public TestConnectPlugin(String key) {
        this.key = key;
        lastKnownReadiness = true;
    }

    @Override
    public String getKeyName() {
        return key;
    }

    @Override
    public String getDisplayName() {
        return key;
    }

    @Override
    public void getNewToken(RaveCompletionListener listener) {
        token = key + "-token";
        listener.onComplete(null);
    }

    @Override
    public String getCurrentToken(RaveTokenType type) {
        return token;
    }

    @Override
    public String getRaveAuthKey() {
        return key.toLowerCase();
    }

    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        return token == null ? Collections.<String, String>emptyMap() : Collections.singletonMap("token", token);
    }

    @Override
    public void syncContactLists(RaveCompletionListener listener) {
        doSyncContactLists(RaveSettings.Facebook.ContactSyncLists, listener);
    }

    @Override
    public boolean supportsExternalContacts() {
        return true;
    }

    @Override
    public void fetchExternalContacts(RaveContactsManager.RaveContactsListener listener) {
        listener.onComplete(contactsError == null ? contacts : null, contactsError);
    }

    @Override
    public boolean supportsShare() {
        return true;
    }

    @Override
    public void share(List<String> recipients, String subject, String message, RaveConnectPluginShareRequestsListener listener) {
        shares.add(new Object[] {recipients, subject, message});
        listener.onComplete(Collections.singletonList(key + "-share-" + shares.size()), recipients, null);
    }

    @Override
    public void post(String action, String message, String link, RaveCompletionListener listener) {
        posts.add(new Object[] {action, message, link});
        listener.onComplete(null);
    }

    @Override
    public String getShareInstallId() {
        return shareInstallId;
    }
}
