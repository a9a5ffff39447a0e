package com.torlanor.app.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.torlanor.app.NetData;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends form fields through NetData and hands back the reply body as text. Success and failure
 * follow NetData's rule; on failure OnFailure, when given, gets NetData's message. The progress
 * dialog, when given, is shown while waiting.
 */
public final class CustomHttpClient {
    private final Context context;

    public CustomHttpClient(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public void executeHttp(String url, Map<?, ?> params, final ProgressDialog progress, final OnSuccess onSuccess, final OnFailure onFailure, Method method) {
        if (progress != null) {
            progress.show();
        }
        new NetData(context).requestCustom(method.code, url, (Map<String, String>) params, false, new NetData.Callback() {
            @Override
            public void onResult(JSONObject json, boolean status, String message) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (status) {
                    onSuccess.onSuccess(json.toString());
                } else if (onFailure != null) {
                    onFailure.onFailure(message);
                }
            }
        });
    }

    public interface OnSuccess {
        void onSuccess(String response);
    }

    public interface OnFailure {
        void onFailure(String message);
    }

    /**
     * code is NetData's method number.
     */
    public enum Method {
        POST(1);

        final int code;

        Method(int code) {
            this.code = code;
        }
    }
}
