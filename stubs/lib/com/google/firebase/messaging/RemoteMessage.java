// Stand-in for Firebase's RemoteMessage (Firebase cannot be reached here): a push message made from the extras it was delivered with: its data map, and a notification part when there is one.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> mData = new HashMap<>();
    private final Notification mNotification;

    /** Keys starting "google." or "gcm." and from, message_type, collapse_key are delivery fields, not data. */
    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                mData.put(key, value);
            }
        }
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        mNotification = title != null || body != null ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return mData;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        @Override
        public String toString() {
            return "Notification(title=" + mTitle + ", body=" + mBody + ")";
        }
    }
}
