/*
 * Stand-in for the Facebook SDK's CallbackManager (the Facebook SDK and its sign-in service can't
 * be had here). The stand-in login and invite dialog deliver their results at once and start no
 * activity, so there is never an activity result of theirs to handle.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /**
     * Passes on an activity result; returns whether it was a Facebook one (never, here).
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Creates callback managers. */
    class Factory {
        /** Creates a callback manager. */
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
