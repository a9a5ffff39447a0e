/*
 * Keeps one color string per observation category in the private preference file "COLOR", and
 * returns a fixed default hex string for any category never saved. The nested Companion holds the
 * key names as static fields, so every instance reads and writes through the same keys. Changing a
 * key with a Companion setter redirects all later reads and writes for that category. Instance
 * getters and setters use the Context given at construction, while the static clear works from any
 * Context and wipes every stored color at once.
 */
package com.torlanor.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPColors {
    /**
     * Name of the preference file; Companion.getPreference and every instance method open this
     * same file.
     */
    private static final String SP = "COLOR";
    private final Context context;
    public SPColors(Context context) {
        this.context = context;
    }
    /**
     * Removes every key in the file, including colors saved through setUserColor, so each getter
     * falls back to its default afterwards.
     */
    public static final void clear(Context context) {
        Companion.clear(context);
    }
    public static final Companion Companion = new Companion();
    /**
     * Holds key names rather than colors; the stored values live only in the preference file.
     */
    public static final class Companion {
        private Companion() {

        }
        /**
         * Static and non-final, so a setter call changes this key for the whole process until it
         * restarts and the initial value comes back.
         */
        private static String VALUE_ADDED = "value_added_activity";
        private static String OPERATIONAL_VALUE_ADDED = "operational_activity";
        private static String NON_VALUE_ADDED = "non_value_added_activity";
        private static String UNSAFE_OBSERVATION = "un_safe_observation";
        private static String FIVES_OBSERVATION = "fives_observation";
        private static String ERGONOMIC = "ergonomic";
        public final SharedPreferences getPreference(Context context){
            return context.getSharedPreferences(SP,Context.MODE_PRIVATE);
        }

        public final String getVALUE_ADDED() {
            return VALUE_ADDED;
        }

        public final String getERGONOMIC() {
            return ERGONOMIC;
        }

        public final String getNON_VALUE_ADDED() {
            return NON_VALUE_ADDED;
        }

        public final String getUNSAFE_OBSERVATION() {
            return UNSAFE_OBSERVATION;
        }

        public final String getOPERATIONAL_VALUE_ADDED() {
            return OPERATIONAL_VALUE_ADDED;
        }

        public final String getFIVES_OBSERVATION() {
            return FIVES_OBSERVATION;
        }
        /**
         * Only the key name changes; a color already saved under the old key stays in the file but
         * is no longer read by getValueAdded.
         */
        public final void setVALUE_ADDED(String VALUE_ADDED) {
            this.VALUE_ADDED = VALUE_ADDED;
        }

        public final void setUNSAFE_OBSERVATION(String UNSAFE_OBSERVATION) {
            this.UNSAFE_OBSERVATION = UNSAFE_OBSERVATION;
        }

        public final void setOPERATIONAL_VALUE_ADDED(String OPERATIONAL_VALUE_ADDED) {
            this.OPERATIONAL_VALUE_ADDED = OPERATIONAL_VALUE_ADDED;
        }

        public final void setNON_VALUE_ADDED(String NON_VALUE_ADDED) {
            this.NON_VALUE_ADDED = NON_VALUE_ADDED;
        }

        public final void setFIVES_OBSERVATION(String FIVES_OBSERVATION) {
            this.FIVES_OBSERVATION = FIVES_OBSERVATION;
        }

        public final void setERGONOMIC(String ERGONOMIC) {
            this.ERGONOMIC = ERGONOMIC;
        }
        /**
         * apply updates the in-memory copy at once and writes to disk in the background, so a read
         * right after clear already sees an empty file.
         */
        public final void clear(Context context){
            getPreference(context).edit().clear().apply();
        }
    }

    public final String getValueAdded(){
        // Returns the stored string as saved, with no check that it parses as a color; only a
        // missing key yields the default.
        return context.getSharedPreferences(SP,Context.MODE_PRIVATE).getString(Companion.getVALUE_ADDED(),"#007AFF");
    }

    public final String getUnsafeObservation(){
        return context.getSharedPreferences(SP,Context.MODE_PRIVATE).getString(Companion.getUNSAFE_OBSERVATION(),"#00B0FF");
    }
    public final String getOperationalValueAdded(){
        return context.getSharedPreferences(SP,Context.MODE_PRIVATE).getString(Companion.getOPERATIONAL_VALUE_ADDED(),"#4A148C");
    }

    public final String getNonValueAdded(){
        return context.getSharedPreferences(SP,Context.MODE_PRIVATE).getString(Companion.getNON_VALUE_ADDED(),"#7BAC2D");
    }

    public final String getFivesObservation(){
        return context.getSharedPreferences(SP,Context.MODE_PRIVATE).getString(Companion.getFIVES_OBSERVATION(),"#887AFF");
    }

    public final String getErgonomic(){
        return context.getSharedPreferences(SP,Context.MODE_PRIVATE).getString(Companion.getERGONOMIC(),"#64DD17");
    }

    public final void setValueAdded(String value){
        context.getSharedPreferences(SP,Context.MODE_PRIVATE).edit().putString(Companion.getVALUE_ADDED(),value).apply();
    }

    public final void setUnsafeObservation(String value){
        context.getSharedPreferences(SP,Context.MODE_PRIVATE).edit().putString(Companion.getUNSAFE_OBSERVATION(),value).apply();
    }
    public final void setOperationalValueAdded(String value){
        context.getSharedPreferences(SP,Context.MODE_PRIVATE).edit().putString(Companion.getOPERATIONAL_VALUE_ADDED(),value).apply();
    }

    public final void setNonValueAdded(String value){
        context.getSharedPreferences(SP,Context.MODE_PRIVATE).edit().putString(Companion.getNON_VALUE_ADDED(),value).apply();
    }

    public final void setFivesObservation(String value){
        context.getSharedPreferences(SP,Context.MODE_PRIVATE).edit().putString(Companion.getFIVES_OBSERVATION(),value).apply();
    }

    /**
     * Accepts any key, so passing a Companion key name overwrites that category's color just as
     * its own setter would.
     */
    public final void setUserColor(String key, String value){
        context.getSharedPreferences(SP,Context.MODE_PRIVATE).edit().putString(key,value).apply();
    }

    public final String getUserColor(String key){
        // Unlike the category getters, an empty stored string also maps to the default: stored ""
        // gives "#FF0000", while stored "#123456" is returned unchanged.
        String value =  context.getSharedPreferences(SP,Context.MODE_PRIVATE).getString(key,"#FF0000");
        return value.length() != 0 ? value : "#FF0000";
    }


    public final void setErgonomic(String value){
        context.getSharedPreferences(SP,Context.MODE_PRIVATE).edit().putString(Companion.getERGONOMIC(),value).apply();
    }
}
