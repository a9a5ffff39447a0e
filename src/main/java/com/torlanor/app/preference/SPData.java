/*
 * Reads and writes plain strings and booleans in the private preference file "data", using the
 * public constants as shared key names. All access goes through static methods, so no instance or
 * Companion is needed.
 */
package com.torlanor.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPData {
    /**
     * Key names only; each is passed as the key argument of the methods below.
     */
    public static final String VIDEO_PATH = "video_path";
    public static final String VIDEO_COUNT = "video_count";
    public static final String FILE_UPDATE = "file_update";
    public static final String DELETE_FILE = "delete_file";
    public static final String DELETE_FILE_DATA = "delete_file_data";
    public static final String FROM_VIDEO_RECORDER = "from_video_recorder";
    public static final String FROM_PROJECT = "from_project";
    public static final String OBSERVATION_PLACE = "observation_place";
    public static final String OBSERVATION_NAME = "observation_name";
    public static final String VALUE_ADDED_ACTIVITY_JSON = "value_added_activity_json";
    public static final String NON_VALUE_ADDED_ACTIVITY_JSON = "non_value_added_activity_json";
    public static final String UNSAFE_OBSERVATION_ACTIVITY_JSON = "unsafe_observation_activity_json";
    public static final String OPERATIONAL_VALUE_ADDED_ACTIVITY_JSON = "operational_added_activity_json";
    public static final String FIVE_S_OBSERVATION_ACTIVITY_JSON = "five_s_observation_activity_json";
    public static final String ERGONOMIC_ACTIVITY_JSON = "ergonomic_activity_json";

    public SPData() {

    }

    public static final Companion Companion = new Companion();

    public static final class Companion{
        private Companion() {

        }
    }
        /**
         * The members from here on belong to SPData itself, not to Companion, and are called as
         * SPData.setString and so on.
         */
        private static final String SP = "data";

        private static SharedPreferences getPreference(Context context){
            return context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        }

        /**
         * Blank strings and the text "null" in any letter case are dropped, leaving any earlier
         * value in place: "  " or "NULL" changes nothing. A null value throws NullPointerException
         * from trim.
         */
        public static final void setString(Context context,String key,String value){
            if (value.trim().length()>0 && !value.equalsIgnoreCase("null"))
            getPreference(context).edit().putString(key,value).apply();
        }

        /**
         * setString never stores a blank value, so an empty result means nothing was saved under
         * this key through it.
         */
        public static final String getString(Context context,String key){
            return getPreference(context).getString(key,"");
        }

        public static final void setBooleanValue(Context context,String key,boolean value){
            getPreference(context).edit().putBoolean(key,value).apply();
        }

        public static final boolean getBooleanValue(Context context,String key){
            return getPreference(context).getBoolean(key,false);
        }

        /**
         * The only way to drop a single string, since setString ignores blank input.
         */
        public static final void removeValue(Context context,String key){
            getPreference(context).edit().remove(key).apply();
        }

        public static final void clear(Context context){
            // Removes every key, strings and booleans alike.
            getPreference(context).edit().clear().apply();
        }
}
