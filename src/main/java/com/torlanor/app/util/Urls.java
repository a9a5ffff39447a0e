/*
 * Provides endpoint addresses and fixed string keys as static constants. Almost every endpoint is
 * built once, at class initialization, from a base address read from a system property, and
 * callers read these fields directly. The nested VALUES class holds a separate set of lowercase
 * keys. Both classes have private constructors and a single INSTANCE, so the constants are reached
 * through the class name or that instance.
 */
package com.torlanor.app.util;

/**
 * Endpoint addresses. Every endpoint except HELP is BASE_URL plus one path segment, so changing
 * BASE_URL moves all of them at once. BASE_URL is read once from the system property
 * torlanor.base_url, with the address below as its default.
 */
public final class Urls {

    /**
     * Created before BASE_URL is assigned. This is harmless only because the constructor reads no
     * fields; if it ever did, it would see BASE_URL and every endpoint still null.
     */
    public static final Urls INSTANCE = new Urls();

    /**
     * Must stay above every field that uses it, because Java rejects a simple-name forward
     * reference in a static initializer. Segments are appended with no separator, so a property
     * value must end in '/': a value ending in 'api' would make LOGIN end in 'apiuserLoginV1'.
     */
    private static final String BASE_URL = System.getProperty("torlanor.base_url", "https://portal.example/user/");
    /**
     * Fixed literal not built from BASE_URL, so setting the property does not change it.
     */
    private static final String IMAGE_URL = "http://portal.example/uploads/";
    /**
     * Plain labels, not addresses. Unlike the endpoint fields these are compile-time constants, so
     * code that reads them inlines the literal, and changing one only takes effect once that code
     * is recompiled.
     */
    public static final String MEDIA_DIRECTORY_NAME = "lean";
    public static final String PROJECT = "Project";
    public static final String COMPARE = "Compare";
    public static final String UPLOADS = "Uploads";
    public static final String BAR_CHART = "BarChart";
    public static final String LINE_CHART = "LineChart";
    public static final String PIE_CHART = "PieChart";

    /**
     * Each endpoint is computed once, when Urls is first initialized. Because System.getProperty
     * runs at that point, these are not compile-time constants: callers read the field, and
     * setting the property after Urls is first used has no effect.
     */
    public static final String LOGIN = BASE_URL + "userLoginV1";
    public static final String PHYSICAL_ACTIVITY = BASE_URL + "savePhysicalActivities";
    public static final String SIGN_UP = BASE_URL + "userRegister";
    public static final String LOGOUT = BASE_URL + "userLogout";
    public static final String GET_USER_PROJECTS = BASE_URL + "getUserProjects";
    public static final String GET_USER_SUBSCRIPTION = BASE_URL + "getUserSubscriptions";
    public static final String GET_LEAN_ACTIVITY_LIST = BASE_URL + "getLeanActivityList";
    public static final String DELETE_ATTACHMENT = BASE_URL + "deleteAttachment";
    public static final String CREATE_SHARE_DOC = BASE_URL + "createShare";
    public static final String SHARE_LEAN_FILE_TO_USER = BASE_URL + "shareLeanFileToUser";
    public static final String SHARE_LEAN_FILE_TO_ADMIN = BASE_URL + "shareLeanFileToAdmin";
    public static final String GET_PAYMENT_TOKEN = BASE_URL + "getPaymentToken";
    public static final String SUBSCRIBE = BASE_URL + "saveSubscription";
    public static final String PROCESS_PAYMENT = BASE_URL + "processPayment";
    public static final String UPDATE_LEAN_ACTIVITY = BASE_URL + "updateLeanActivity";
    public static final String UN_SUBSCRIBE = BASE_URL + "cancelSubscription";
    public static final String UPDATE_PROFILE = BASE_URL + "updateProfile";
    public static final String UPDATE_ACTIVITY = BASE_URL + "update_activity";
    public static final String REMOVE_ACTIVITY = BASE_URL + "removeActivity";
    /**
     * This group of answer endpoints shares the Android suffix in the path itself, so the suffix
     * is part of the exact segment sent, not something added later.
     */
    public static final String UPDATE_OPERATIONAL_VALUE_ADDED_ACTIVITY = BASE_URL + "answerOperationalActivityAndroid";
    public static final String UPDATE_VALUE_ADDED_ACTIVITY = BASE_URL + "answerValueAddedActivityAndroid";
    public static final String UPDATE_NON_VALUE_ADDED_ACTIVITY = BASE_URL + "answerNonValueAddedActivityAndroid";
    public static final String ANSWER_FIVE_S_OBERVATION_ACTIVITY = BASE_URL + "answer5sObservationsAndroid";
    public static final String GET_USER_ALL_ACTIVITIES = BASE_URL + "getUserAllActivities";
    public static final String SAVE_ACTIVITY = BASE_URL + "save_activity";
    public static final String GET_ACTIVITY_TIME_LOG = BASE_URL + "getActivityTimeLog";
    public static final String FORGOT_PASSWORD = BASE_URL + "forgetPassword";
    public static final String SEND_INVITE_MAIL = BASE_URL + "sendInviteEmail";
    public static final String SAVE_ACTIVITY_TIME = BASE_URL + "saveActivityTime";
    public static final String GET_ACTIVITY_DETAILS_BY_ID = BASE_URL + "getActivityDetailById";
    public static final String SUBSCRIBE_OFFER = BASE_URL + "subscribePlanOffer";
    public static final String VERIFY_EMAIL_OTP = BASE_URL + "verifyEmailOtp";
    public static final String ADD_USER_TO_PROJECT = BASE_URL + "addUserToProject";
    public static final String UPDATE_PROJECT_USERS = BASE_URL + "updateUserToProject";
    public static final String GET_PROJECT_USERS = BASE_URL + "getProjectUser";
    public static final String REMOVE_USER_FROM_PROJECT = BASE_URL + "removeUserFromProject";
    public static final String DELETE_SHARED_ACTIVITY = BASE_URL + "deleteShare";
    public static final String GET_SHARE_BY_ID = BASE_URL + "getShareById";
    public static final String GET_SHARE_ACTIVITIES_BY_ID = BASE_URL + "getShareActivitiesById";
    public static final String CHECK_COUPON_CODE = BASE_URL + "checkCouponCode";
    public static final String PROCESS_ANDROID_BILLING_PLAN = BASE_URL + "processAndroidBillingPlan";
    public static final String CHECK_ANDROID_SUBSCRIPTION = BASE_URL + "checkAndroidSubscription";
    public static final String SAVE_SHARED_ACTIVITY_ANS = BASE_URL + "saveSharedActivityAns";
    public static final String VERIFY_OTP = BASE_URL + "verifyOtp";
    public static final String CHECK_AND_UPDATE_EMAIL = BASE_URL + "checkAndUpdateEmail";
    public static final String RESEND_OTP = BASE_URL + "resendOtp";
    public static final String DELETE_SHARED_USER = BASE_URL + "deleteSharedUser";
    public static final String GET_SHARED_USER_BY_DOC = BASE_URL + "getSharedUserByDoc";
    public static final String FEEDBACK = BASE_URL + "saveFeedback";
    public static final String GET_PROGRESS_BY_TYPE = BASE_URL + "getProgressByType";
    public static final String GET_COUNTRY_LIST = BASE_URL + "getCountryList";
    public static final String ANSWER_SCALABILITY = BASE_URL + "answerScalabilityAndroid";
    public static final String GET_SCALABILITY_DATE = BASE_URL + "getScalabilityAnserDate";
    public static final String GET_SCALABILITY = BASE_URL + "getScalability";
    public static final String GET_SCALABILITY_ANSWER = BASE_URL + "getScalabilityAnserDateList";
    /**
     * Not built from BASE_URL. It ends with the screen= query parameter left open, so a caller
     * appends the screen identifier to form the full address.
     */
    public static final String HELP = " https://portal.example/site/help?screen=";
    public static final String REMOVE_USER_ACTIVITY = BASE_URL + "deleteSectionQuestion";
    public static final String GET_UNSAFE_OBERVATION_ACTIVITY = BASE_URL + "getUnsafeObervation";
    public static final String GET_5S_OBERVATION_ACTIVITY = BASE_URL + "get5sObservations";
    public static final String GOOGLE_REFRESH_TOKEN = BASE_URL + "googleRefreshToken";
    public static final String GET_PROJECTS_LOGS = BASE_URL + "getProjectLogs";
    /**
     * The segment in the path differs from the constant's name, so search by the segment when
     * matching these against server routes.
     */
    public static final String GET_SECTION_CHART_DATA = BASE_URL + "getChartDataByShareFileIdV1";
    public static final String GET_OPERATIONAL_ACTIVITY = BASE_URL + "getOperationalActivity";
    public static final String GET_VALUE_ADDED_ACTIVITY = BASE_URL + "getValueAddedActivity";
    public static final String GET_NON_VALUE_ADDED_ACTIVITY = BASE_URL + "getNonValueAddedActivity";
    public static final String GET_SHARE_ACTIVITY_LIST = BASE_URL + "getShareActivityList";
    public static final String GET_USER_SHARE_ACTIVITY = BASE_URL + "getUserShareActivity";
    public static final String GET_OPERATIONAL_ACTIVITY_LIST = BASE_URL + "getListOfDocOperationalActivity";
    public static final String GET_VALUE_ADDED_ACTIVITY_LIST = BASE_URL + "getListOfDocValueAddedActivity";
    public static final String GET_NON_VALUE_ADDED_ACTIVITY_LIST = BASE_URL + "getListOfDocNonValueScreen";
    public static final String GET_UNSAFE_OBERVATION_LIST = BASE_URL + "getListOfDocUnsafeObervation";
    public static final String GET_5S_OBERVATION_LIST = BASE_URL + "getListOfDoc5sObservations";
    public static final String GET_USER_SECTION = BASE_URL + "getUserSections";
    public static final String CREATE_PROJECT_SECTION = BASE_URL + "createProjectSection";
    public static final String UPDATE_PROJECT_SECTION = BASE_URL + "updateProjectSection";
    public static final String SAVE_PROJECT_SECTION_ACTIVITY = BASE_URL + "saveProjectSectionActivity";
    public static final String GET_PROJECT_SECTIONS = BASE_URL + "getProjectSectionsV1";
    public static final String GET_PROJECT_SECTION_ACTIVITIES = BASE_URL + "getProjectSectionActivitiesV1";
    public static final String GET_SECTION_QUESTION = BASE_URL + "getSectionQuestions";
    public static final String DELETE_PROJECT_SECTION_ACTIVITY = BASE_URL + "deleteProjectSectionActivity";
    /**
     * This and the next constant differ only by the V1 suffix, so they are separate paths; editing
     * one does not change the other.
     */
    public static final String GET_DOC_LIST_DETAILS = BASE_URL + "getPhysicalActivitiesV1";
    public static final String GET_COMPARE_ACTIVITY = BASE_URL + "getPhysicalActivities";
    public static final String SAVE_USER_SECTION = BASE_URL + "save_section";
    public static final String UPDATE_USER_SECTION = BASE_URL + "update_section";
    public static final String DELETE_SECTION = BASE_URL + "delete_section";
    public static final String SAVE_USER_SECTION_QUESTION = BASE_URL + "saveSectionQuestion";
    public static final String UPDATE_USER_SECTION_QUESTION = BASE_URL + "updateSectionQuestion";
    public static final String SAVE_LEAN_ACTIVITY = BASE_URL + "saveLeanActivity";
    public static final String SHARE_TO_USER = BASE_URL + "shareToUser";
    public static final String ATTACH_PROJECT_FILE = BASE_URL + "attachProjectFile";
    public static final String UPDATE_FCM = BASE_URL + "updateFcmToken";
    public static final String DELETE_SHARE_SECTION = BASE_URL + "deleteShareSection";
    public static final String GET_SERVICES = BASE_URL + "getServices";
    public static final String GET_SUBSCRIPTION_PLANS = BASE_URL + "getPlans";
    public static final String GET_CUSTOM_NOTIFICATIONS = BASE_URL + "getCustomNotifications";
    /**
     * Despite its name, this holds an endpoint address built the same way as the others, not key
     * material.
     */
    public static final String SECRET_KEY = BASE_URL + "secretkeyVerfiy";
    public static final String GET_SETTING = BASE_URL + "getSettings";
    public static final String UPDATE_SHARE_DOC = BASE_URL + "updateShare";
    public static final String UPDATE_ACTIVITY_PROGRESS = BASE_URL + "updateActivityProgressV1";
    public static final String GET_ERGONOMIC_ACTIVITY_LIST = BASE_URL + "";
    public static final String GET_ERGONOMIC = BASE_URL + "getErgonomic";
    public static final String GET_ERGONOMIC_ANSWER = BASE_URL + "answerErgonomicAndroid";
    public static final String SAVE_ERGONOMIC_ACTIVITY = BASE_URL + "save_ergonomic";
    public static final String UPDATE_ERGONOMIC_ACTIVITY = BASE_URL + "update_ergonomic";
    public static final String GET_SHARE_SECTION_BY_ID = BASE_URL + "getShareSectionById";
    public static final String ANSWER_UNSAFE_OBERVATION_ACTIVITY = BASE_URL + "answerUnsafeObervationAndroid";
    /**
     * The missing space before '=' does not matter; it is an ordinary constant like the rest.
     */
    public static final String GET_MILESTONE_CHART_DATA= BASE_URL + "getProjectSectionChartData";
    public static final String CAN_USER_VIEW_RECEIVED_PROJECT= BASE_URL + "canUserViewReceivedProject";

    /**
     * Holds string keys kept apart from the endpoint paths. All of them are compile-time
     * constants, so callers inline their literals.
     */
    public static final class VALUES {
        /**
         * The private constructor below makes this the only VALUES object, and since every other
         * member is static it gives no access beyond VALUES itself.
         */
        public static final VALUES INSTANCE = new VALUES();
        public static final String OPERATIONAL = "operational";
        public static final String USER_SECTION = "user_section";
        public static final String VALUE_ADDED = "value_added";
        public static final String NON_VALUE_ADDED = "non_value_screen";
        public static final String UNSAFE_OBSERVATION = "unsafeobervation";
        public static final String FIVE_S_OBSERVATION = "sobservations";
        public static final String ERGONOMIC = "ergonomic";


        private VALUES() {

        }
    }

    /**
     * Private, so INSTANCE is the only Urls object that can exist; it carries no state of its own.
     */
    private Urls() {

    }
}
