/*
 * Stand-in for play-services-auth's GoogleSignInOptions: the builder calls the app makes; the
 * sign-in stand-in needs none of the options.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) { }

        /**
         * Ignored here; the real builder records this server client id.
         */
        public Builder requestIdToken(String serverClientId) { return this; }

        public Builder requestId() { return this; }

        public Builder requestEmail() { return this; }

        public Builder requestProfile() { return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
