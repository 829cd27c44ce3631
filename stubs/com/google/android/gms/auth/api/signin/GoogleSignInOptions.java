/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (Google Sign-In and Play services can't be
 * had here): what a sign-in asks for. The stand-in keeps the server client id and whether an ID
 * token and a server auth code are requested; the scopes and the e-mail are accepted and not
 * kept, as the stand-in account has neither. As in Google Sign-In, an empty server client id is
 * refused.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    /** Options for a plain sign-in with the user's id. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false);

    final String serverClientId;
    final boolean idTokenRequested;
    final boolean serverAuthCodeRequested;

    private GoogleSignInOptions(String serverClientId, boolean idTokenRequested, boolean serverAuthCodeRequested) {
        this.serverClientId = serverClientId;
        this.idTokenRequested = idTokenRequested;
        this.serverAuthCodeRequested = serverAuthCodeRequested;
    }

    /** Builds sign-in options. */
    public static final class Builder {
        private String serverClientId;
        private boolean idTokenRequested;
        private boolean serverAuthCodeRequested;

        /** Starts from the given options. */
        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.idTokenRequested = options.idTokenRequested;
            this.serverAuthCodeRequested = options.serverAuthCodeRequested;
        }

        /**
         * Asks for a server auth code for the given server client id.
         *
         * @throws IllegalArgumentException when the id is null or empty
         */
        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = checkServerClientId(serverClientId);
            this.serverAuthCodeRequested = true;
            return this;
        }

        /**
         * Asks for an ID token for the given server client id.
         *
         * @throws IllegalArgumentException when the id is null or empty
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = checkServerClientId(serverClientId);
            this.idTokenRequested = true;
            return this;
        }

        /** Asks for scopes; not kept here. */
        public Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        /** Asks for the e-mail address; not kept here. */
        public Builder requestEmail() {
            return this;
        }

        /** Builds the options. */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, idTokenRequested, serverAuthCodeRequested);
        }

        private static String checkServerClientId(String serverClientId) {
            if (serverClientId == null || serverClientId.isEmpty()) {
                throw new IllegalArgumentException("Given String is empty or null");
            }
            return serverClientId;
        }
    }
}
