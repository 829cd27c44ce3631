package co.midalor.sdk.core;

import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * App data keys: the keys under which an application keeps a user's saved data.
 */
public interface RaveAppDataKeysManager {

    /**
     * Receives one key name, or the error.
     */
    public static interface AppDataKeyListener {
        void onComplete(String keyName, RaveException exception);
    }

    /**
     * Receives a set of keys with their users, or the error.
     */
    public static interface AppDataKeySetListener {
        void onComplete(List<RaveAppDataKeyUserPair> values, RaveException exception);
    }

    /**
     * Forgets every app data key state kept for the current user.
     */
    void clearCache();
}
