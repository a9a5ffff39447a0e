/*
 * Stores device-level strings, such as the value under DEVICE_ID, in the private preference file
 * "device". Its instance methods take the Context on each call rather than holding one.
 */
package com.torlanor.app.preference;

import android.content.Context;

public final class SPDevice {
    private static final String SP = "device";
    public static final String DEVICE_ID = "device_id";
    public static final Companion Companion = new Companion();

    public SPDevice() {
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public final void setString(Context context, String key, String value) {
        // Blank or "null" values are skipped and the previous value stays, so an empty getString
        // result means nothing was stored under that key.
        if (value.trim().length() > 0 && !value.equalsIgnoreCase("null")) {
            context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    public final String getString(Context context, String key) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getString(key, "");
    }

    public final void clear(Context context) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
