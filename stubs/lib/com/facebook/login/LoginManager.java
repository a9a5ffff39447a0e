// Stand-in for the Facebook SDK's LoginManager (Facebook's services cannot be reached here): a login starts the (stand-in) Facebook screen for a result; when the result comes back through the CallbackManager it answers with the account given through the public static setStandInAccount (by a test or at start), or as cancelled when it has none.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    /** The request code of a Facebook login's activity result. */
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static LoginManager sInstance;

    private static String sId;
    private static String sEmail;
    private static String sName;

    private List<String> mPermissions = new ArrayList<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** Stand-in only: the Facebook account the next login answers with; a null id leaves it without one (logins are cancelled). */
    public static void setStandInAccount(String id, String email, String name) {
        sId = id;
        sEmail = email;
        sName = name;
    }

    /** Starts the login screen for a result, asking for these permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mPermissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.LOGIN").setPackage(activity.getPackageName()), LOGIN_REQUEST_CODE);
    }

    /** The callback hears the login's outcome when the CallbackManager gets its activity result. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                finishLogin(resultCode, callback);
            }
        });
    }

    private void finishLogin(int resultCode, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || sId == null) {
            callback.onCancel();
            return;
        }
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && !current.getUserId().equals(sId)) {
            callback.onError(new FacebookAuthorizationException("User logged in as different Facebook user."));
            return;
        }
        AccessToken token = new AccessToken(sId, sEmail, sName, mPermissions);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
