package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Sharing and posting through the connect plugins (MidaLor.sharingManager).
 */
public interface RaveSharingManager {

    /**
     * The outcome of a share through one provider: the share ids it created and the external ids
     * of the contacts reached.
     */
    public static class RaveShareRequest {
        /** Key name of the connect plugin used. */
        public final String providerKey;
        /** Ids of the shares the provider created. */
        public final List<String> shareIds;
        /** External ids of the contacts the share reached. */
        public final List<String> externalIds;

        public RaveShareRequest(String providerKey, List<String> shareIds, List<String> externalIds) {
            this.providerKey = providerKey;
            this.shareIds = shareIds;
            this.externalIds = externalIds;
        }
    }

    /**
     * Receives the share requests made, or the error.
     */
    public static interface RaveShareRequestsListener {
        void onComplete(List<RaveShareRequest> requests, RaveException exception);
    }

    void clearExternalIdForShareInstall(String providerName);

    String getExternalIdForShareInstall(String pluginKeyName);

    void postToFacebook(String message, RaveCompletionListener listener);

    void postToFacebookWithImage(String message, String imageUrl, RaveCompletionListener listener);

    void postToGooglePlusWithImage(String message, String imageUrl, RaveCompletionListener listener);

    void share(List<RaveContact> contacts, String subjectText, String message, RaveShareRequestsListener listener);

    void shareVia(String providerName, List<RaveContact> contacts, String subjectText, String message, RaveShareRequestsListener listener);

    void tweet(String message, RaveCompletionListener listener);

    void tweetWithImage(String message, String imageUrl, RaveCompletionListener listener);
}
