package co.midalor.sdk.internal.core;

/**
 * Decides whether a plugin's contacts need a sync now (set on the friends manager when
 * Facebook.AlwaysUseLiveContacts is on).
 */
public interface RaveLiveContactsDecorator {

    /**
     * Receives the decision.
     */
    public static interface NeedsSyncCallback {
        void needsSync(boolean syncNow);
    }

    void checkNeedsSync(NeedsSyncCallback callback);
}
