// Stand-in for Google Sign-In's GoogleSignIn (Google Play services cannot run here): answers the app's sign-in request with the account it has been given through the public static setStandInAccount (by a test or at start), or as cancelled (status 12501) when it has none.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    private static String sId;
    private static String sEmail;
    private static String sDisplayName;
    /** What the sign-in started by getSignInIntent asked for; null when none is under way. */
    static GoogleSignInOptions pendingRequest;

    private GoogleSignIn() {
    }

    /** Stand-in only: the Google account the next sign-in answers with; a null id leaves it without one (sign-ins are cancelled). */
    public static void setStandInAccount(String id, String email, String displayName) {
        sId = id;
        sEmail = email;
        sDisplayName = displayName;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The outcome of the sign-in started with getSignInIntent, whose result intent is data. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInOptions request = pendingRequest;
        pendingRequest = null;
        if (request == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        if (sId == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Tasks.forResult(new GoogleSignInAccount(sId, request.requestsEmail ? sEmail : null, sDisplayName));
    }
}
