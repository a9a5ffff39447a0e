/*
 * Brings the user's Play Billing purchases in line with the app's backend, then checks the stored
 * subscription and, when it has run out, moves to a confirmation screen. The billing client is
 * built in onCreate, but nothing here starts a check on its own: startToValidateSubscription
 * either replays a purchase saved in SPUser or scans subscriptions, then in-app products, through
 * the cached queryPurchases results. A purchased item is matched to a backend plan by its SKU.
 * Recurring plans take a token, Play subscription data and subscription-upload path; other plans
 * are posted as product purchases. The TYPE field and the SPUser flags "purchased_product",
 * "purchased_product_updated" and "product_acknowledged" carry progress between these asynchronous
 * callbacks and across launches.
 */
package com.torlanor.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.torlanor.app.NetData;
import com.torlanor.app.R;
import com.torlanor.app.preference.SPColors;
import com.torlanor.app.preference.SPUser;
import com.torlanor.app.util.AddActivityDialog;
import com.torlanor.app.util.Utility;
import com.torlanor.app.util.Urls;

import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is its own purchases listener and billing connection listener, so the client built
 * in initiateBillingClient reports back here.
 */
public class CheckUserSubscriptionValidity extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Client shared by the purchase scans and the reconnect in onBillingServiceDisconnected;
     * verifyProductAcknowledgement builds a separate client of its own.
     */
    private BillingClient billingClient;
    /**
     * Set to this activity in onCreate; the helpers pass it to checkNotNull, so a helper called
     * before onCreate throws instead of reaching SPUser or NetData.
     */
    Context context;
    /**
     * Marks which pass the chain is in: empty until startToValidateSubscription sets it,
     * ALREADY_PURCHASED while a saved purchase is replayed, and NEW_PURCHASE during a fresh scan.
     * The upload callbacks read it to choose the next step.
     */
    private String TYPE = "";

    /**
     * Compared with TYPE through Intrinsics.areEqual, which uses equals, so the text of these two
     * markers matters only in that they differ.
     */
    private String ALREADY_PURCHASED = "ALREADY_PURCHASED";
    private String NEW_PURCHASE = "NEW_PURCHASE";

    /**
     * Asks the backend whether the user may still view received projects, then always opens
     * SubscriptionConfirmationActivity with that answer and closes this screen.
     */
    private final void canViewReceivedLiveProjects() {
        // The anonymous callback cannot assign a local variable, so the value lives in a mutable
        // IntRef holder; it keeps 0 when the request fails.
        IntRef viewProject = new IntRef();
        viewProject.element = 0;

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("user_id", String.valueOf(SPUser.INSTANCE.getLong(this, "user_id")) + "");

        new NetData(this, getSupportFragmentManager()).requestNoProgress(Urls.CAN_USER_VIEW_RECEIVED_PROJECT, dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String response) {
                if (status) {
                    JSONObject data = result;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(data);

                    JSONObject jsonObject = data.optJSONObject("response");
                    kotlin.jvm.internal.Intrinsics.checkNotNull(jsonObject);

                    // optInt gives 0 when the key is missing or not a number, so a response of
                    // {"response":{}} sends 0, the same as a failed request.
                    viewProject.element = jsonObject.optInt("viewProject");
                }

                // Runs on both success and failure, so an expired user always leaves this screen,
                // carrying either the server value or 0 in the "data" extra.
                Intent intent = new Intent(context, SubscriptionConfirmationActivity.class);
                intent.putExtra("data", viewProject.element);
                // new task, clearing the back stack
                intent.setFlags(268468224);
                startActivity(intent);

                // Finishing and passing 0, 0 to overridePendingTransition switches screens with no
                // animation.
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Fetches the user's current plan from the backend, caches its name, dates and features in
     * SPUser, and starts the expiry path only when no time is left.
     */
    private final void checkUserSubscription() {
        Log.e("CHECK_USER_SUBSCRIPTION", "CALLED");
        Map<String, String> dataMap = new HashMap<>();
        SPUser sp = SPUser.INSTANCE;
        Context context = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);
        dataMap.put("user_id", String.valueOf(sp.getLong(context, "user_id")) + "");

        Context context2 = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context2);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        new NetData(context2, supportFragmentManager).requestNoProgress(Urls.GET_USER_SUBSCRIPTION, dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    try {
                        JSONObject data = result;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(data);

                        // getJSONObject and getString throw when a key is missing, so a response
                        // without "plan" or any listed field skips every write below through the
                        // catch.
                        JSONObject jsonObject = data.getJSONObject("response");
                        JSONObject plansObject = jsonObject.getJSONObject("plan");

                        String mStartDateTime = plansObject.getString("start_datetime");
                        String mEndDateTime = plansObject.getString("end_datetime");
                        String mPlanName = plansObject.getString("title");
                        // The remaining days and hours sit on the response object itself, beside
                        // "plan", not inside it.
                        int mDays = jsonObject.getInt("days");
                        int mHours = jsonObject.getInt("hours");
                        String mCurrentFeatures = plansObject.getString("feature");

                        SPUser.INSTANCE.setString(context, "current_plan", mPlanName);
                        SPUser.INSTANCE.setString(context, "plan_start_date", mStartDateTime);
                        SPUser.INSTANCE.setString(context, "plan_end_date", mEndDateTime);
                        // Passes the plan's "feature" string as received; Utility decides what it
                        // turns on.
                        Utility.INSTANCE.enableFeatures(context, mCurrentFeatures);

                        // Expired only when both are zero: days 0 with hours 5 leaves the user on
                        // this screen, while days 0 with hours 0 sets "subscription_exp" and hands
                        // over to canViewReceivedLiveProjects for navigation.
                        if (mDays == 0 && mHours == 0) {
                            SPUser.INSTANCE.setBooleanValue(context, "subscription_exp", true);
                            canViewReceivedLiveProjects();
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Log.e("=====REQUEST", "FAILED=====");
                }
            }
        });
    }

    /**
     * First step of the recurring-subscription path: fetches an OAuth access token from the
     * backend endpoint and hands it, with the same purchase, to getSubscriptionData.
     */
    private final void getAccessTokenFromGServer(Purchase purchase) {

        HashMap<String, String> dataMap = new HashMap<>();

        Context contextTemp = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contextTemp);

        FragmentManager supportFragmentManager = getSupportFragmentManager();

        // The request carries no parameters; the token endpoint needs nothing from the user here.
        new NetData(contextTemp, supportFragmentManager).requestToken(Urls.GOOGLE_REFRESH_TOKEN, dataMap, false, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    try {
                        JSONObject data = result;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(data);

                        String accessToken = data.getString("access_token");
                        // The token is used for one call only and is never stored, so each pass
                        // through this path fetches a new one.
                        getSubscriptionData(purchase, accessToken);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Log.e("=====REQUEST", "FAILED=====");
                }
            }
        });
    }

    /**
     * Loads the backend plan list and finds the plan whose product_id equals the purchase SKU,
     * then routes by that plan's "is_recurring" value.
     */
    private final void getPlans(Purchase purchase) {
        // ObjectRef holders let the anonymous callback write the match result; empty strings mean
        // no plan has matched yet.
        ObjectRef mIsRecurring = new ObjectRef();
        mIsRecurring.element = "";

        ObjectRef planId = new ObjectRef();
        planId.element = "";

        HashMap<String, String> dataMap = new HashMap<>();

        Context contextTemp = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contextTemp);
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        new NetData(contextTemp, supportFragmentManager).request(Urls.GET_SUBSCRIPTION_PLANS, dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    try {
                        JSONObject data = result;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(data);

                        JSONArray jsonArray = data.getJSONArray("response");
                        int jsonArraySize = jsonArray.length();
                        // Every entry is read even after a match, so if two plans share a
                        // product_id the later one wins, both in SPUser and in the holders.
                        for (int i = 0; i < jsonArraySize; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String title = jsonObject.getString("title");
                            String mIsRecurringTemp = jsonObject.getString("is_recurring");
                            String productId = jsonObject.getString("product_id");
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(productId, "jsonObject.getString(\"product_id\")");

                            // Only a matching plan writes "current_plan" and "plan_id"; a JSON
                            // error in any entry, even a later non-matching one, skips the routing
                            // below entirely.
                            if (kotlin.jvm.internal.Intrinsics.areEqual(productId, purchase.getSku())) {
                                SPUser.INSTANCE.setString(context, "current_plan", title);
                                SPUser.INSTANCE.setString(context, "plan_id", id);
                                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mIsRecurringTemp, "mIsRecurring");
                                mIsRecurring.element = mIsRecurringTemp;
                                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(id, "id");
                                planId.element = id;
                            }
                        }

                        // Three outcomes: no match leaves the holder empty and the purchase is
                        // marked as handled with no backend call; "1" takes the Play subscription
                        // path; any other value, such as "0", posts the purchase as a product with
                        // the matched plan id.
                        if (!(((String) mIsRecurring.element).length() > 0)) {
                            Log.e("PURCHASED_PRODUCT", "NOT_MATCH_IN_LIST");
                            // Setting the flag to true keeps startToValidateSubscription from
                            // replaying an unmatched purchase on later launches.
                            SPUser.INSTANCE.setBooleanValue(context, "purchased_product_updated", true);
                        } else if (kotlin.jvm.internal.Intrinsics.areEqual(mIsRecurring.element, "1")) {
                            getAccessTokenFromGServer(purchase);
                        } else {
                            updateProductData((String) planId.element, purchase);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // If the plan list cannot be loaded, the purchase is not synced and the flow
                    // goes straight to the backend subscription check.
                    checkUserSubscription();
                }
            }
        });
    }

    /**
     * Reads the subscription's start time, expiry and order id for this purchase from the Play
     * Developer API, then forwards them to updateSubscriptionData.
     */
    private final void getSubscriptionData(Purchase purchase, String accessToken) {

        HashMap<String, String> dataMap = new HashMap<>();

        // The path is built from the app's package name, the purchase SKU and its purchase token,
        // and the access token is sent as a query parameter; the GET request passes an empty
        // dataMap.
        String url = "https://www.googleapis.com/androidpublisher/v3/applications/" + getPackageName() + "/purchases/subscriptions/" + purchase.getSku() + "/tokens/" + purchase.getPurchaseToken() + "?access_token=" + accessToken;

        Context contextTemp = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(contextTemp);

        FragmentManager supportFragmentManager = getSupportFragmentManager();

        new NetData(contextTemp, supportFragmentManager).requestCustom(0, url, dataMap, false, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    try {
                        JSONObject data = result;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(data);

                        // The millisecond values are read as strings and forwarded without
                        // parsing, so the backend gets the text that Play returned.
                        String startTimeMillis = data.getString("startTimeMillis");
                        String expiryTimeMillis = data.getString("expiryTimeMillis");
                        String orderId = data.getString("orderId");
                        updateSubscriptionData(startTimeMillis, expiryTimeMillis, orderId);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Log.e("=====REQUEST", "FAILED=====");
                }
            }
        });
    }

    /**
     * Builds the billing client with this activity as its purchases listener and opens the
     * connection if it is not yet ready.
     */
    private final void initiateBillingClient() {
        Context context = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);
        BillingClient.Builder aBuilder = BillingClient.newBuilder(context);
        // Allows pending purchases, which the scans below report with the pending-message dialog.
        aBuilder.enablePendingPurchases();
        aBuilder.setListener(this);
        this.billingClient = aBuilder.build();

        BillingClient client = this.billingClient;
        kotlin.jvm.internal.Intrinsics.checkNotNull(client);
        // A freshly built client has not connected yet, so in practice this check always leads to
        // startConnection.
        if (!client.isReady()) {
            BillingClient client2 = this.billingClient;
            kotlin.jvm.internal.Intrinsics.checkNotNull(client2);
            client2.startConnection(this);
        }
    }

    /**
     * Second scan: looks at cached in-app product purchases and, when none are found, ends with
     * the backend subscription check.
     */
    private final void updatePendingAndNewPurchaseProduct() {
        Log.e("NEW PURCHASE PRODUCT", "CALLED");
        BillingClient client = this.billingClient;
        kotlin.jvm.internal.Intrinsics.checkNotNull(client);

        // queryPurchases reads the library's cached purchases synchronously, so it returns nothing
        // useful until the client has connected.
        Purchase.PurchasesResult qP = client.queryPurchases("inapp");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(qP, "billingClient!!.queryPur…lingClient.SkuType.INAPP)");
        // Response code 0 is the billing library's OK code; any other code, a null list or an
        // empty list falls through to checkUserSubscription.
        if (qP.getResponseCode() == 0 && qP.getPurchasesList() != null) {
            List<Purchase> purchasesList = qP.getPurchasesList();
            kotlin.jvm.internal.Intrinsics.checkNotNull(purchasesList);
            if (purchasesList.size() > 0) {
                Log.e("NEW PURCHASE PRODUCT", "AVAILABLE");
                // Only the first purchase is examined; any others in the list are left for a later
                // pass through this flow.
                Purchase purchase = purchasesList.get(0);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(purchase, "purchase");
                // In the billing library, state 1 is purchased and state 2 is pending.
                if (purchase.getPurchaseState() == 1) {
                    Log.e("NEW PURCHASE SKU", purchase.getSku());

                    Context context = this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                    // Saves the purchase as JSON and clears both flags before the asynchronous
                    // work starts, so if that work never finishes, startToValidateSubscription can
                    // replay the purchase from SPUser on a later run.
                    SPUser.INSTANCE.setString(context, "purchased_product", new com.google.gson.Gson().toJson(purchase));

                    Context context2 = this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context2);
                    SPUser.INSTANCE.setBooleanValue(context2, "purchased_product_updated", false);

                    Context context3 = this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context3);
                    SPUser.INSTANCE.setBooleanValue(context3, "product_acknowledged", false);

                    // Acknowledgement and plan sync run at the same time without waiting on each
                    // other; each records its own outcome in SPUser.
                    verifyProductAcknowledgement(purchase);

                    getPlans(purchase);
                } else if (purchase.getPurchaseState() == 2) {
                    AddActivityDialog.Companion companion = AddActivityDialog.Companion;
                    Context context4 = this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context4);
                    companion.dialogMessage(context4, getString(R.string.pending_message));
                }
                // Returning here means any non-empty list ends this scan, even when the first
                // purchase is neither purchased nor pending.
                return;
            }
        }

        // Reached only when the query did not yield a non-empty list.
        checkUserSubscription();
    }


    /**
     * First scan of a fresh pass: handles the first cached subscription purchase the same way the
     * product scan does, otherwise moves on to the in-app product scan.
     */
    private final void updatePendingAndNewPurchaseSubscription() {
        Log.e("NEW PURCHASE SUBS", "CALLED");
        BillingClient client = this.billingClient;
        kotlin.jvm.internal.Intrinsics.checkNotNull(client);

        Purchase.PurchasesResult qP = client.queryPurchases("subs");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(qP, "billingClient!!.queryPur…llingClient.SkuType.SUBS)");
        if (qP.getResponseCode() == 0 && qP.getPurchasesList() != null) {
            List<Purchase> purchasesList = qP.getPurchasesList();
            kotlin.jvm.internal.Intrinsics.checkNotNull(purchasesList);
            if (purchasesList.size() > 0) {
                Log.e("NEW PURCHASE SUBS", "AVAILABLE");
                Purchase purchase = purchasesList.get(0);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(purchase, "purchase");

                if (purchase.getPurchaseState() == 1) {
                    Log.e("NEW PURCHASE SKU", purchase.getSku());

                    Context context = this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                    SPUser.INSTANCE.setString(context, "purchased_product", new com.google.gson.Gson().toJson(purchase));

                    Context context2 = this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context2);
                    SPUser.INSTANCE.setBooleanValue(context2, "purchased_product_updated", false);

                    Context context3 = this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context3);
                    SPUser.INSTANCE.setBooleanValue(context3, "product_acknowledged", false);

                    // Same order as in the product scan: saved state and cleared flags come first,
                    // then acknowledgement, then plan routing.
                    verifyProductAcknowledgement(purchase);

                    getPlans(purchase);
                } else if (purchase.getPurchaseState() == 2) {
                    AddActivityDialog.Companion companion = AddActivityDialog.Companion;
                    Context context4 = this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context4);
                    companion.dialogMessage(context4, getString(R.string.pending_message));
                }
                return;
            }
        }

        // With no usable subscription result, products are checked next, so a full fresh pass is
        // subscriptions, then products, then the backend subscription check.
        updatePendingAndNewPurchaseProduct();
    }

    /**
     * Posts a one-time product purchase to the backend with the user id, plan id and order id as
     * the transaction id, then decides the next step from TYPE.
     */
    private final void updateProductData(String planId, Purchase purchase) {
        Map<String, String> dataMap = new HashMap<>();

        SPUser sp = SPUser.INSTANCE;
        Context context = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);
        dataMap.put("user_id", String.valueOf(sp.getLong(context, "user_id")) + "");
        dataMap.put("plan_id", planId);
        String stringValue = purchase.getOrderId();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(stringValue, "purchase.orderId");
        // Appending "" keeps the value a string; checkNotNullExpressionValue has already thrown if
        // getOrderId returned null.
        dataMap.put("trans_id", stringValue + "");

        Context context2 = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context2);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        new NetData(context2, supportFragmentManager).requestNoProgress(Urls.PROCESS_ANDROID_BILLING_PLAN, dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    Context context = CheckUserSubscriptionValidity.this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                    SPUser.INSTANCE.setBooleanValue(context, "purchased_product_updated", true);
                    // A replayed purchase switches to NEW_PURCHASE and starts a fresh subscription
                    // scan, so current Play purchases are still checked after the saved one is
                    // synced. On a fresh pass, the backend check comes next.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(TYPE, ALREADY_PURCHASED)) {
                        TYPE = NEW_PURCHASE;
                        updatePendingAndNewPurchaseSubscription();
                    } else {
                        checkUserSubscription();
                    }
                } else {
                    Log.e("=====REQUEST", "FAILED=====");
                }
            }
        });
    }

    /**
     * Entry used by startToValidateSubscription when replaying a saved product purchase with the
     * plan id stored earlier by getPlans.
     */
    private final void updatePurchasedProduct(String planId, Purchase purchase) {
        updateProductData(planId, purchase);
    }

    /**
     * Entry used when replaying a saved subscription; it starts the same token, Play data and
     * upload chain as a fresh recurring purchase.
     */
    private final void updatePurchasedSubscriptionData(Purchase purchase) {
        getAccessTokenFromGServer(purchase);
    }

    /**
     * Uploads the subscription's Play order id and time range to the backend, marks the saved
     * purchase as handled, and continues the flow according to TYPE.
     */
    private final void updateSubscriptionData(String startTimeMillis, String expiryTimeMillis, String orderId) {
        Map<String, String> dataMap = new HashMap<>();

        SPUser sp = SPUser.INSTANCE;
        Context context = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);
        dataMap.put("user_id", String.valueOf(sp.getLong(context, "user_id")) + "");
        dataMap.put("orderId", orderId);
        dataMap.put("startTimeMillis", startTimeMillis);
        // Keys match the Play response field names, and the values are the untouched strings from
        // getSubscriptionData.
        dataMap.put("expiryTimeMillis", expiryTimeMillis);

        Context context2 = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context2);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        new NetData(context2, supportFragmentManager).requestNoProgress(Urls.CHECK_ANDROID_SUBSCRIPTION, dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    Context context = CheckUserSubscriptionValidity.this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                    SPUser.INSTANCE.setBooleanValue(context, "purchased_product_updated", true);
                    // After a replay, a fresh pass starts from the subscription scan. During a
                    // fresh pass, the product scan runs next instead of the subscription check
                    // that updateProductData uses, so purchased products are still looked at.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(TYPE, ALREADY_PURCHASED)) {
                        TYPE = NEW_PURCHASE;
                        updatePendingAndNewPurchaseSubscription();
                    } else {
                        updatePendingAndNewPurchaseProduct();
                    }
                } else {
                    Log.e("=====REQUEST", "FAILED=====");
                }
            }
        });
    }

    public final BillingClient getBillingClient() {
        return this.billingClient;
    }

    /**
     * Loads the user's category colours from the backend into SPColors and records in
     * "got_colours" whether the request succeeded.
     */
    public final void getSettings() {
        Map<String, String> dataMap = new HashMap<>();
        SPUser sp = SPUser.INSTANCE;
        Context context = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);
        dataMap.put("user_id", String.valueOf(sp.getLong(context, "user_id")) + "");

        Context context2 = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context2);
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        new NetData(context2, supportFragmentManager).requestNoProgress(Urls.GET_SETTING, dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                boolean getColours = false;
                if (status) {

                    Context context = CheckUserSubscriptionValidity.this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                    SPColors spC = new SPColors(context);

                    JSONObject data = result;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(data);

                    JSONObject jsonObject = data.optJSONObject("response");
                    // A missing "response" object leaves the colours as they were, and optString
                    // stores an empty string for any missing colour key.
                    if (jsonObject != null) {
                        spC.setValueAdded(jsonObject.optString("value_added_activity"));
                        spC.setNonValueAdded(jsonObject.optString("non_value_added_activity"));
                        spC.setOperationalValueAdded(jsonObject.optString("operational_activity"));
                        spC.setUnsafeObservation(jsonObject.optString("un_safe_observation"));
                        spC.setFivesObservation(jsonObject.optString("fives_observation"));
                        spC.setErgonomic(jsonObject.optString("ergonomic"));
                    }
                    // True after any successful request, even one whose response held no colour
                    // object.
                    getColours = true;
                    SPUser sp = SPUser.INSTANCE;
                    context = CheckUserSubscriptionValidity.this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                    sp.setBooleanValue(context, "got_colours", getColours);
                } else {
                    SPUser sp = SPUser.INSTANCE;
                    Context context = CheckUserSubscriptionValidity.this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                    // Failure writes false explicitly, so a stale true from an earlier run is
                    // cleared.
                    sp.setBooleanValue(context, "got_colours", getColours);
                }
            }
        });
    }

    /**
     * Reconnects at once with this activity as listener; there is no retry limit or delay.
     */
    public void onBillingServiceDisconnected() {
        BillingClient client = this.billingClient;
        kotlin.jvm.internal.Intrinsics.checkNotNull(client);
        client.startConnection(this);
    }

    /**
     * The connection result is not acted on; scans start only when startToValidateSubscription is
     * called.
     */
    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(billingResult, "billingResult");
    }

    /**
     * The context field must be set before initiateBillingClient, which checks it for null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        initiateBillingClient();
    }

    /**
     * Purchase updates from the shared client are ignored; purchases are picked up later through
     * the queryPurchases scans.
     */
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult p0, List<Purchase> list) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(p0, "p0");
    }

    /**
     * Replacing the client changes what the scans query and what onBillingServiceDisconnected
     * reconnects; a null value makes those calls throw at their checkNotNull.
     */
    public final void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    /**
     * Entry point of the sync. When a saved purchase is still marked as not handled, it is
     * replayed as ALREADY_PURCHASED; otherwise a fresh NEW_PURCHASE scan starts. Separately, it
     * then retries any acknowledgement that has not been recorded.
     */
    public final void startToValidateSubscription() {
        SPUser sp = SPUser.INSTANCE;
        Context context = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);

        // False means the last saved purchase may not have reached the backend.
        if (!sp.getBooleanValue(context, "purchased_product_updated")) {
            Context context2 = this.context;
            kotlin.jvm.internal.Intrinsics.checkNotNull(context2);
            // An empty saved purchase means there is nothing to replay, so the flag is set true
            // and a fresh scan runs instead.
            if (kotlin.jvm.internal.Intrinsics.areEqual(sp.getString(context2, "purchased_product"), "")) {
                Context context3 = this.context;
                kotlin.jvm.internal.Intrinsics.checkNotNull(context3);
                sp.setBooleanValue(context3, "purchased_product_updated", true);
                TYPE = NEW_PURCHASE;
                updatePendingAndNewPurchaseSubscription();
                return;
            } else {
                Log.e("PURCHASED_PRODUCT", "CALLED");
                com.google.gson.Gson gson = new com.google.gson.Gson();
                Context context4 = this.context;
                kotlin.jvm.internal.Intrinsics.checkNotNull(context4);
                // Rebuilds the Purchase from the JSON Gson wrote in the scans, so the SKU and
                // token are those of the earlier purchase.
                Purchase purchase = gson.fromJson(sp.getString(context4, "purchased_product"), Purchase.class);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(purchase, "purchase");
                String sku = purchase.getSku();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sku, "purchase.sku");
                // Case-sensitive substring test: a SKU such as "monthly_subscription" takes the
                // subscription path, while "Monthly_Subscription" or "pro_pack" is treated as a
                // product.
                if (kotlin.text.StringsKt.contains(sku, "subscription", false)) {
                    Log.e("PURCHASED_PRODUCT", "SUBS");
                    TYPE = ALREADY_PURCHASED;
                    updatePurchasedSubscriptionData(purchase);
                } else {
                    Log.e("PURCHASED_PRODUCT", "PRODUCT");
                    TYPE = ALREADY_PURCHASED;
                    Context context5 = this.context;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context5);
                    // Uses the plan_id that getPlans saved when it matched this purchase.
                    String string = sp.getString(context5, "plan_id");
                    kotlin.jvm.internal.Intrinsics.checkNotNull(string);
                    updatePurchasedProduct(string, purchase);
                }
            }
        } else {
            TYPE = NEW_PURCHASE;
            updatePendingAndNewPurchaseSubscription();
        }

        // Runs straight after the chain above has started, without waiting for any of its network
        // callbacks.
        Context context6 = this.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context6);

        boolean purchasedProductAck = sp.getBooleanValue(context6, "product_acknowledged");
        // Retries acknowledgement for a saved purchase; with nothing saved, the flag is simply set
        // true.
        if (!purchasedProductAck) {

            Context context7 = this.context;
            kotlin.jvm.internal.Intrinsics.checkNotNull(context7);
            if (kotlin.jvm.internal.Intrinsics.areEqual(sp.getString(context7, "purchased_product"), "")) {

                Context context8 = this.context;
                kotlin.jvm.internal.Intrinsics.checkNotNull(context8);
                sp.setBooleanValue(context8, "product_acknowledged", true);
            } else {

                com.google.gson.Gson gson = new com.google.gson.Gson();
                Context context9 = this.context;
                kotlin.jvm.internal.Intrinsics.checkNotNull(context9);
                Purchase purchase = gson.fromJson(sp.getString(context9, "purchased_product"), Purchase.class);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(purchase, "purchase");
                // Uses the same case-sensitive SKU test to choose between acknowledge and consume.
                verifyProductAcknowledgement(purchase);
            }
        }
    }

    /**
     * Finalises a purchase with Play and records the outcome in "product_acknowledged": true if it
     * was already acknowledged or the call succeeds, false if the call fails.
     */
    public final void verifyProductAcknowledgement(Purchase purchase) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(purchase, "purchase");
        Log.e("PRODUCT_ACK", "CALLED");

        if (!purchase.isAcknowledged()) {

            Context context = this.context;
            kotlin.jvm.internal.Intrinsics.checkNotNull(context);
            // A separate client with a listener that does nothing, so acknowledgement does not
            // depend on the shared client's connection state.
            BillingClient.Builder aBuilder = BillingClient.newBuilder(context);
            aBuilder.enablePendingPurchases();
            aBuilder.setListener(new PurchasesUpdatedListener() {
                public final void onPurchasesUpdated(com.android.billingclient.api.BillingResult p0, List<Purchase> list) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(p0, "<anonymous parameter 0>");
                }
            });
            final BillingClient client = aBuilder.build();
            kotlin.jvm.internal.Intrinsics.checkNotNull(client);
            // Disconnects of this client are ignored; if setup fails, nothing is called and the
            // flag keeps its earlier value.
            client.startConnection(new BillingClientStateListener() {
                public void onBillingServiceDisconnected() {
                }

                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                    if (billingResult.getResponseCode() == 0) {
                        String sku = purchase.getSku();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sku, "purchase.sku");
                        // Subscriptions are acknowledged, which keeps them owned; every other SKU
                        // is consumed instead.
                        if (kotlin.text.StringsKt.contains(sku, "subscription", false)) {

                            Log.e("PRODUCT_ACK TYPE", "SUBS");
                            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                            builder.setPurchaseToken(purchase.getPurchaseToken());
                            AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(acknowledgePurchaseParams, "AcknowledgePurchaseParam…se.purchaseToken).build()");
                            client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                public final void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult it) {
                                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                                    boolean z;
                                    if (it.getResponseCode() == 0) {
                                        Log.e("PRODUCT_ACK", "TRUE");
                                        z = true;
                                    } else {

                                        z = false;
                                    }

                                    // Written from the billing callback, after this method has
                                    // returned.
                                    SPUser.INSTANCE.setBooleanValue(context, "product_acknowledged", z);
                                }
                            });
                        } else {

                            Log.e("PRODUCT_ACK TYPE", "PRODUCT");
                            // Consuming finalises the in-app purchase and removes it from the
                            // cached purchases, so later product scans no longer return it.
                            ConsumeParams.Builder builder2 = ConsumeParams.newBuilder();
                            builder2.setPurchaseToken(purchase.getPurchaseToken());
                            ConsumeParams consumeParams = builder2.build();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(consumeParams, "ConsumeParams.newBuilder…se.purchaseToken).build()");

                            client.consumeAsync(consumeParams, new com.android.billingclient.api.ConsumeResponseListener() {
                                public final void onConsumeResponse(com.android.billingclient.api.BillingResult result, String str) {
                                    boolean z;
                                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
                                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "<anonymous parameter 1>");
                                    if (result.getResponseCode() == 0) {
                                        Log.e("PRODUCT_ACK", "TRUE");
                                        z = true;
                                    } else {
                                        z = false;
                                    }

                                    SPUser.INSTANCE.setBooleanValue(context, "product_acknowledged", z);
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // An already acknowledged purchase needs no billing call and is marked as done at
            // once.
            Log.e("PRODUCT_ACK_ELSE", "TRUE");
            SPUser.INSTANCE.setBooleanValue(this.context, "product_acknowledged", true);
        }
    }
}
