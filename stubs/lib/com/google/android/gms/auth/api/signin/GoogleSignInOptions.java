// Stand-in for Google Sign-In's GoogleSignInOptions (Google Play services cannot run here): what a sign-in asks for; here whether the e-mail is requested.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean requestsEmail;

    private GoogleSignInOptions(boolean requestsEmail) {
        this.requestsEmail = requestsEmail;
    }

    public static final class Builder {
        private boolean mRequestEmail;

        public Builder(GoogleSignInOptions options) {
            mRequestEmail = options.requestsEmail;
        }

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mRequestEmail);
        }
    }
}
