// Stand-in for Google Sign-In's GoogleSignInClient (Google Play services cannot run here): gives the intent that starts a sign-in and remembers what that sign-in asked for.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context;
        mOptions = options;
    }

    /** The intent for startActivityForResult; its result is read with GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        GoogleSignIn.pendingRequest = mOptions;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(mContext.getPackageName());
    }
}
