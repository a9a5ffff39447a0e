/*
 * Central store for signed-in user and app state in the private preference file "LEAN", with typed
 * static getters and setters for strings, booleans, ints and longs. The public constants are the
 * key names callers pass in; the class itself reads only USER_LOGIN directly. Each getter returns
 * a zero-like default ("", false, 0) when the key is absent. clear resets the whole file, after
 * which getUserLogin reports false.
 */
package com.torlanor.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPUser {
    /**
     * Every method is static, so this instance carries no state; calls through it and through the
     * class reach the same file.
     */
    public static final SPUser INSTANCE = new SPUser();
    private SPUser() {

    }
    /**
     * File name shared by every method below; all keys here live in one namespace regardless of
     * value type.
     */
    private static final String LEAN = "LEAN";
    /**
     * These constants are only keys. A key holds whatever type was last written under it, so
     * reading it with a getter of another type throws ClassCastException.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_LOG_ID = "user_log_id";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String FILE_PATH = "file_path";
    /**
     * Private, so outside code cannot pass this constant; getUserLogin reads the raw key
     * "user_login", which stays false until a boolean true is stored under that exact string.
     */
    private static final String USER_LOGIN = "user_login";
    public static final String IMAGE = "image";
    public static final String STATUS = "status";
    public static final String OTP_VERIFIED = "otp_verified";
    public static final String PROFILE_UPDATED = "profile_updated";
    public static final String TERMS_ACCEPTED = "terms_accepted";
    public static final String VERIFY_CODE = "verify_code";
    public static final String COUNTRY_ID = "country_id";
    public static final String COUNTRY ="country";
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String TAX_NO = "tax_no";
    public static final String TAX_TYPE = "tax_type";
    public static final String BUSINESS_NAME = "business_name";
    public static final String ALL_SERVICES = "all_services";
    public static final String LOGIN_SERVICE_TYPE = "login_service_type";
    public static final String SERVICE_TYPE = "service_type";
    public static final String SERVICE_TYPE_NAME = "service_type_name";
    public static final String GOOGLE = "google_plus";
    public static final String FACEBOOK = "facebook";
    public static final String CREATED_DATE = "created_date";
    public static final String PLAN_START_DATE = "plan_start_date";
    public static final String PLAN_END_DATE = "plan_end_date";
    public static final String PLAN_ID = "plan_id";
    public static final String OWNER_ID = "owner_id";
    public static final String SHARE_ID = "share_id";
    public static final String IS_RESPONSIBLE = "is_responsible";
    public static final String SECRET_KEY = "secret_key";
    public static final String ACCESS_EDIT = "access_edit";
    public static final String IS_OWNER = "is_owner";
    public static final String ACTIVITY_EDITED = "activity_edited";
    public static final String ACTIVITY_DELETED = "activity_deleted";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String PROJECT_OWNER = "project_owner";
    public static final String USER_SECTION_ENABLED = "user_section_enabled";
    public static final String ACTIVITY_NAME = "activity_name";
    public static final String CLOSE_APP = "close_app";
    public static final String IN_APP = "in_app";
    public static final String LOGIN_TYPE = "login_type";
    public static final String UNIQUE_ID = "unique_id";
    public static final String SUBSCRIPTION_EXP = "subscription_exp";
    public static final String UPDATE_PROGRESS = "update_progress";
    public static final String GOT_COLORS = "got_colours";
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";
    public static final String DOC = "doc";
    public static final String USER_SECTION = "user_section";
    public static final String PROJECT = "project";
    public static final String SECTION = "section";
    public static final String APP = "app";
    public static final String ATTACHED_FILES = "attached_files";
    public static final String FROM_FILE_MANAGER = "from_file_manager";
    public static final String FROM_GALLERY = "from_gallery";
    public static final String FROM_NOTIFICATION = "from_notification";
    public static final String UPDATE_SECTION_DATA = "update_section_data";
    public static final String UPDATE_SECTION_NAME = "update_section_name";
    public static final String UPDATE_SECTION_PROGRESS = "update_section_progress";
    public static final String ERGONOMIC_ENABLED = "ergonomic_enabled";
    public static final String UNSAFE_ENABLED = "unsafe_enabled";
    public static final String FROM_MENU = "from_menu";
    public static final String LOGIN_FAIL = "login_fail";
    public static final String PRODUCT_ACKNOWLEDGED = "product_acknowledged";
    public static final String AUDIO_COUNT = "audio_count";
    public static final String TYPE = "type";
    public static final String NF_COUNT = "nf_count";
    public static final String ITEM = "item";
    public static final String ACTIVITY = "activity";
    public static final String SECTION_RES = "section_res";
    public static final String SECTION_OWNER = "section_owner";
    public static final String SECTION_NAME = "section_name";
    public static final String SECTION_DATA = "section_data";
    public static final String PROJECT_RES = "project_res";
    public static final String UPDATE_PROJECT_DATA = "update_project_data";
    public static final String UPDATE_PROJECT_NAME = "update_project_name";
    public static final String UPDATE_PROJECT_PROGRESS = "update_project_progress";
    public static final String PROJECT_USERS = "project_users";
    public static final String PROJECT_USERS_DATA = "project_users_data";
    public static final String DELETE_AUTH ="delete_auth";
    public static final String FROM_REGISTRATION_LOGIN = "from_registration_login";
    public static final String ACTIVITY_DATA = "activity_data";
    public static final String FROM_PROJECT = "from_project";
    public static final String SUBS = "subs";
    public static final String SKU_TYPE = "sku_type";
    public static final String CURRENT_PLAN = "current_plan";
    public static final String FILE_ATTACHED = "file_attached";
    public static final String ITEM_POSITION = "item_position";
    public static final String UPDATE_MAIL = "update_mail";
    public static final String PROJECT_RECEIVED = "project_received";
    public static final String PROJECT_NAME = "project_name";
    public static final String PURCHASED_PRODUCT = "purchased_product";
    public static final String DO_NOT_SHOW_SPLASH = "do_not_show_splash";

    public static final String DATA = "data";
    public static final String USER = "user";
    public static final String PURCHASED_PRODUCT_UPDATED = "purchased_product_updated";
    public static final String SECTION_EDIT = "section_edit";
    public static final String SECTION_ID = "section_id";
    public static final String VIDEO_UPLOAD_ENABLED = "video_upload_enabled";
    public static final String VIDEO_UPLOAD_EXTENDED_ENABLED = "video_upload_extended_enabled";
    public static final String VIEW_FILE = "view_file";

    /**
     * Stores the value as given, without the blank or "null" filter that the other preference
     * classes apply, so an empty string overwrites the previous value. Passing null removes the
     * key, after which getString returns "".
     */
    public static final void setString(Context context, String key, String value) {
        context.getSharedPreferences(LEAN, Context.MODE_PRIVATE).edit().putString(key, value).apply();

    }

    /**
     * Returns "" both for a missing key and for a stored empty string.
     */
    public static final String getString(Context context, String key) {
        return context.getSharedPreferences(LEAN, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a
     * getBooleanValue call right after already sees the new value.
     */
    public static final void setBooleanValue(Context context, String key, boolean value) {
        context.getSharedPreferences(LEAN, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static final boolean getBooleanValue(Context context, String key) {
        return context.getSharedPreferences(LEAN, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * To raise a stored count, read it with getInt and write the sum back; an absent key reads 0,
     * so the first 0 + 1 stores 1.
     */
    public static final void setInt(Context context, String key, int value) {
        context.getSharedPreferences(LEAN, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * 0 is both the default and a value that can be stored, so the result alone cannot show
     * whether the key was ever set.
     */
    public static final int getInt(Context context, String key) {
        return context.getSharedPreferences(LEAN, Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * A value written here must be read with getLong; getInt on the same key throws
     * ClassCastException.
     */
    public static final void setLong(Context context, String key, long value) {
        context.getSharedPreferences(LEAN, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /**
     * Goes through getPreference but reaches the same "LEAN" file as every other method.
     */
    public static final long getLong(Context context, String key) {
        return getPreference(context).getLong(key, 0);
    }

    /**
     * Public, so other code can reach the same file directly, for instance to call contains(key)
     * where the zero-like defaults leave the answer unclear.
     */
    public static final SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(LEAN, Context.MODE_PRIVATE);
    }

    public static final boolean getUserLogin(Context context) {
        return getPreference(context).getBoolean(USER_LOGIN, false);
    }

    /**
     * Removes every key, the login flag included, so afterwards getUserLogin returns false and
     * every getter returns its default.
     */
    public static final void clear(Context context) {
        context.getSharedPreferences(LEAN, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
