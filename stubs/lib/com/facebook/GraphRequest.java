// Stand-in for the Facebook SDK's GraphRequest (Facebook's services cannot be reached here): answers the /me request from the account the access token was issued for, with the asked fields it has (e-mail only with the email permission; a silhouette picture).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** "fields": the comma-separated fields to answer with (default id and name). */
    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /** Answers on the main looper. */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            String fields = mParameters.getString("fields", "id,name");
            String name = mAccessToken.name == null ? "" : mAccessToken.name.trim();
            int space = name.indexOf(' ');
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", mAccessToken.getUserId());
                        break;
                    case "name":
                        me.put("name", name);
                        break;
                    case "first_name":
                        me.put("first_name", space < 0 ? name : name.substring(0, space));
                        break;
                    case "last_name":
                        me.put("last_name", space < 0 ? "" : name.substring(space + 1).trim());
                        break;
                    case "email":
                        if (mAccessToken.email != null && mAccessToken.permissions.contains("email")) {
                            me.put("email", mAccessToken.email);
                        }
                        break;
                    case "picture":
                        me.put("picture", new JSONObject().put("data", new JSONObject().put("is_silhouette", true)));
                        break;
                    default:
                        // the account has nothing else (gender, cover, ...): the field is left out
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
