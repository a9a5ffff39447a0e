/*
 * Saves per-section strings in the private preference file "section" and can export the whole file
 * as one JSON array. toJson treats every stored key as a section id and expects every stored value
 * to be a JSON array string.
 */
package com.torlanor.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SPSectionData {
    private static final String SP = "section";
    public static final String SECTION_DATA = "data";
    public static final String SECTION_ID = "section_id";
    public SPSectionData() {

    }
    public static final Companion Companion = new Companion();
    public static final class Companion{
        private Companion() {

        }
    }

        public static final void clear(Context context){
            context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().clear().apply();
        }

        /**
         * Blank or "null" values are ignored, so a section cannot be emptied by writing "", only
         * removed by clear.
         */
        public static final void setString(Context context, String key, String value){
            if (value.trim().length()>0 && !value.equalsIgnoreCase("null"))
                context.getSharedPreferences(SP,Context.MODE_PRIVATE).edit().putString(key,value).apply();
        }

        public static final String getString(Context context, String key){
            return context.getSharedPreferences(SP,Context.MODE_PRIVATE).getString(key,"");
        }

        /**
         * Builds one object per stored key, in the iteration order of the map from getAll; for
         * example, key "7" holding "[1,2]" becomes [{"id":"7","questions":[1,2]}]. An empty file
         * yields "[]". If any value is not a string holding a JSON array, the whole export fails
         * and "" is returned rather than a partial array.
         */
        public static final String toJson(Context context){
            try {
                SharedPreferences sptmp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
                Map<String, ?> allEntries = sptmp.getAll();
                JSONArray jsonArray = new JSONArray();
                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    String key = entry.getKey();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", key);
                    JSONArray jsonArr = new JSONArray(sptmp.getString(key,""));
                    jsonObject.put("questions", jsonArr);
                    jsonArray.put(jsonObject);
                }
                return jsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
}
