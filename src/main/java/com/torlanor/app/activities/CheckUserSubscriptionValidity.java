package com.torlanor.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.d_2;
import androidx.fragment.app.i_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.j_2;
import com.torlanor.app.NetData;
import com.torlanor.app.R;
import com.torlanor.app.preference.SPColors;
import com.torlanor.app.preference.SPUser;
import com.torlanor.app.util.AddActivityDialog;
import com.torlanor.app.util.Utility;

import f.j.b.f_2;
import f.j.b.g_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserSubscriptionValidity extends d_2 implements j_2, e_2 {
    private c_2 billingClient;
    Context context;
    private String TYPE = "";

    private String ALREADY_PURCHASED = "ALREADY_PURCHASED";
    private String NEW_PURCHASE = "NEW_PURCHASE";

    private final void canViewReceivedLiveProjects() {
        f_2 viewProject = new f_2();
        viewProject.b = 0;

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("user_id", String.valueOf(SPUser.INSTANCE.getLong(this, "user_id")) + "");

        new NetData(this, getSupportFragmentManager()).requestNoProgress("https://api.example/user/canUserViewReceivedProject", dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String response) {
                if (status) {
                    JSONObject data = result;
                    f.j.b.d_2.b(data);

                    JSONObject jsonObject = data.optJSONObject("response");
                    f.j.b.d_2.b(jsonObject);

                    viewProject.b = jsonObject.optInt("viewProject");
                }

                Intent intent = new Intent(context, SubscriptionConfirmationActivity.class);
                intent.putExtra("data", viewProject.b);
                // new task, clearing the back stack
                intent.setFlags(268468224);
                startActivity(intent);

                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    private final void checkUserSubscription() {
        Log.e("CHECK_USER_SUBSCRIPTION", "CALLED");
        Map<String, String> dataMap = new HashMap<>();
        SPUser sp = SPUser.INSTANCE;
        Context context = this.context;
        f.j.b.d_2.b(context);
        dataMap.put("user_id", String.valueOf(sp.getLong(context, "user_id")) + "");

        Context context2 = this.context;
        f.j.b.d_2.b(context2);
        i_2 supportFragmentManager = getSupportFragmentManager();
        new NetData(context2, supportFragmentManager).requestNoProgress("https://api.example/user/getUserSubscriptions", dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    try {
                        JSONObject data = result;
                        f.j.b.d_2.b(data);

                        JSONObject jsonObject = data.getJSONObject("response");
                        JSONObject plansObject = jsonObject.getJSONObject("plan");

                        String mStartDateTime = plansObject.getString("start_datetime");
                        String mEndDateTime = plansObject.getString("end_datetime");
                        String mPlanName = plansObject.getString("title");
                        int mDays = jsonObject.getInt("days");
                        int mHours = jsonObject.getInt("hours");
                        String mCurrentFeatures = plansObject.getString("feature");

                        SPUser.INSTANCE.setString(context, "current_plan", mPlanName);
                        SPUser.INSTANCE.setString(context, "plan_start_date", mStartDateTime);
                        SPUser.INSTANCE.setString(context, "plan_end_date", mEndDateTime);
                        Utility.INSTANCE.enableFeatures(context, mCurrentFeatures);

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

    private final void getAccessTokenFromGServer(Purchase purchase) {

        HashMap<String, String> dataMap = new HashMap<>();

        Context contextTemp = this.context;
        f.j.b.d_2.b(contextTemp);

        i_2 supportFragmentManager = getSupportFragmentManager();

        new NetData(contextTemp, supportFragmentManager).requestToken("https://api.example/user/googleRefreshToken", dataMap, false, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    try {
                        JSONObject data = result;
                        f.j.b.d_2.b(data);

                        String accessToken = data.getString("access_token");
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

    private final void getPlans(Purchase purchase) {
        g_2 mIsRecurring = new g_2();
        mIsRecurring.b = "";

        g_2 planId = new g_2();
        planId.b = "";

        HashMap<String, String> dataMap = new HashMap<>();

        Context contextTemp = this.context;
        f.j.b.d_2.b(contextTemp);
        i_2 supportFragmentManager = getSupportFragmentManager();

        new NetData(contextTemp, supportFragmentManager).request("https://api.example/user/getPlans", dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    try {
                        JSONObject data = result;
                        f.j.b.d_2.b(data);

                        JSONArray jsonArray = data.getJSONArray("response");
                        int jsonArraySize = jsonArray.length();
                        for (int i = 0; i < jsonArraySize; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String title = jsonObject.getString("title");
                            String mIsRecurringTemp = jsonObject.getString("is_recurring");
                            String productId = jsonObject.getString("product_id");
                            f.j.b.d_2.c(productId, "jsonObject.getString(\"product_id\")");

                            if (f.j.b.d_2.a(productId, purchase.f())) {
                                SPUser.INSTANCE.setString(context, "current_plan", title);
                                SPUser.INSTANCE.setString(context, "plan_id", id);
                                f.j.b.d_2.c(mIsRecurringTemp, "mIsRecurring");
                                mIsRecurring.b = mIsRecurringTemp;
                                f.j.b.d_2.c(id, "id");
                                planId.b = id;
                            }
                        }

                        if (!(((String) mIsRecurring.b).length() > 0)) {
                            Log.e("PURCHASED_PRODUCT", "NOT_MATCH_IN_LIST");
                            SPUser.INSTANCE.setBooleanValue(context, "purchased_product_updated", true);
                        } else if (f.j.b.d_2.a(mIsRecurring.b, "1")) {
                            getAccessTokenFromGServer(purchase);
                        } else {
                            updateProductData((String) planId.b, purchase);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    checkUserSubscription();
                }
            }
        });
    }

    private final void getSubscriptionData(Purchase purchase, String accessToken) {

        HashMap<String, String> dataMap = new HashMap<>();

        String url = "https://www.googleapis.com/androidpublisher/v3/applications/" + getPackageName() + "/purchases/subscriptions/" + purchase.f() + "/tokens/" + purchase.d() + "?access_token=" + accessToken;

        Context contextTemp = this.context;
        f.j.b.d_2.b(contextTemp);

        i_2 supportFragmentManager = getSupportFragmentManager();

        new NetData(contextTemp, supportFragmentManager).requestCustom(0, url, dataMap, false, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    try {
                        JSONObject data = result;
                        f.j.b.d_2.b(data);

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

    private final void initiateBillingClient() {
        Context context = this.context;
        f.j.b.d_2.b(context);
        c_2.a_2 aBuilder = c_2.f(context);
        aBuilder.b();
        aBuilder.c(this);
        this.billingClient = aBuilder.a();

        c_2 client = this.billingClient;
        f.j.b.d_2.b(client);
        if (!client.d()) {
            c_2 client2 = this.billingClient;
            f.j.b.d_2.b(client2);
            client2.i(this);
        }
    }

    private final void updatePendingAndNewPurchaseProduct() {
        Log.e("NEW PURCHASE PRODUCT", "CALLED");
        c_2 client = this.billingClient;
        f.j.b.d_2.b(client);

        Purchase.a_2 qP = client.g("inapp");
        f.j.b.d_2.c(qP, "billingClient!!.queryPur…lingClient.SkuType.INAPP)");
        if (qP.c() == 0 && qP.b() != null) {
            List<Purchase> purchasesList = qP.b();
            f.j.b.d_2.b(purchasesList);
            if (purchasesList.size() > 0) {
                Log.e("NEW PURCHASE PRODUCT", "AVAILABLE");
                Purchase purchase = purchasesList.get(0);
                f.j.b.d_2.c(purchase, "purchase");
                if (purchase.c() == 1) {
                    Log.e("NEW PURCHASE SKU", purchase.f());

                    Context context = this.context;
                    f.j.b.d_2.b(context);
                    SPUser.INSTANCE.setString(context, "purchased_product", new c.e.c.e_2().r(purchase));

                    Context context2 = this.context;
                    f.j.b.d_2.b(context2);
                    SPUser.INSTANCE.setBooleanValue(context2, "purchased_product_updated", false);

                    Context context3 = this.context;
                    f.j.b.d_2.b(context3);
                    SPUser.INSTANCE.setBooleanValue(context3, "product_acknowledged", false);

                    verifyProductAcknowledgement(purchase);

                    getPlans(purchase);
                } else if (purchase.c() == 2) {
                    AddActivityDialog.Companion companion = AddActivityDialog.Companion;
                    Context context4 = this.context;
                    f.j.b.d_2.b(context4);
                    companion.dialogMessage(context4, getString(R.string.pending_message));
                }
                return;
            }
        }

        checkUserSubscription();
    }


    private final void updatePendingAndNewPurchaseSubscription() {
        Log.e("NEW PURCHASE SUBS", "CALLED");
        c_2 client = this.billingClient;
        f.j.b.d_2.b(client);

        Purchase.a_2 qP = client.g("subs");
        f.j.b.d_2.c(qP, "billingClient!!.queryPur…llingClient.SkuType.SUBS)");
        if (qP.c() == 0 && qP.b() != null) {
            List<Purchase> purchasesList = qP.b();
            f.j.b.d_2.b(purchasesList);
            if (purchasesList.size() > 0) {
                Log.e("NEW PURCHASE SUBS", "AVAILABLE");
                Purchase purchase = purchasesList.get(0);
                f.j.b.d_2.c(purchase, "purchase");

                if (purchase.c() == 1) {
                    Log.e("NEW PURCHASE SKU", purchase.f());

                    Context context = this.context;
                    f.j.b.d_2.b(context);
                    SPUser.INSTANCE.setString(context, "purchased_product", new c.e.c.e_2().r(purchase));

                    Context context2 = this.context;
                    f.j.b.d_2.b(context2);
                    SPUser.INSTANCE.setBooleanValue(context2, "purchased_product_updated", false);

                    Context context3 = this.context;
                    f.j.b.d_2.b(context3);
                    SPUser.INSTANCE.setBooleanValue(context3, "product_acknowledged", false);

                    verifyProductAcknowledgement(purchase);

                    getPlans(purchase);
                } else if (purchase.c() == 2) {
                    AddActivityDialog.Companion companion = AddActivityDialog.Companion;
                    Context context4 = this.context;
                    f.j.b.d_2.b(context4);
                    companion.dialogMessage(context4, getString(R.string.pending_message));
                }
                return;
            }
        }

        updatePendingAndNewPurchaseProduct();
    }

    private final void updateProductData(String planId, Purchase purchase) {
        Map<String, String> dataMap = new HashMap<>();

        SPUser sp = SPUser.INSTANCE;
        Context context = this.context;
        f.j.b.d_2.b(context);
        dataMap.put("user_id", String.valueOf(sp.getLong(context, "user_id")) + "");
        dataMap.put("plan_id", planId);
        String stringValue = purchase.a();
        f.j.b.d_2.c(stringValue, "purchase.orderId");
        dataMap.put("trans_id", stringValue + "");

        Context context2 = this.context;
        f.j.b.d_2.b(context2);
        i_2 supportFragmentManager = getSupportFragmentManager();
        new NetData(context2, supportFragmentManager).requestNoProgress("https://api.example/user/processAndroidBillingPlan", dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    Context context = CheckUserSubscriptionValidity.this.context;
                    f.j.b.d_2.b(context);
                    SPUser.INSTANCE.setBooleanValue(context, "purchased_product_updated", true);
                    if (f.j.b.d_2.a(TYPE, ALREADY_PURCHASED)) {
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

    private final void updatePurchasedProduct(String planId, Purchase purchase) {
        updateProductData(planId, purchase);
    }

    private final void updatePurchasedSubscriptionData(Purchase purchase) {
        getAccessTokenFromGServer(purchase);
    }

    private final void updateSubscriptionData(String startTimeMillis, String expiryTimeMillis, String orderId) {
        Map<String, String> dataMap = new HashMap<>();

        SPUser sp = SPUser.INSTANCE;
        Context context = this.context;
        f.j.b.d_2.b(context);
        dataMap.put("user_id", String.valueOf(sp.getLong(context, "user_id")) + "");
        dataMap.put("orderId", orderId);
        dataMap.put("startTimeMillis", startTimeMillis);
        dataMap.put("expiryTimeMillis", expiryTimeMillis);

        Context context2 = this.context;
        f.j.b.d_2.b(context2);
        i_2 supportFragmentManager = getSupportFragmentManager();
        new NetData(context2, supportFragmentManager).requestNoProgress("https://api.example/user/checkAndroidSubscription", dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                if (status) {
                    Context context = CheckUserSubscriptionValidity.this.context;
                    f.j.b.d_2.b(context);
                    SPUser.INSTANCE.setBooleanValue(context, "purchased_product_updated", true);
                    if (f.j.b.d_2.a(TYPE, ALREADY_PURCHASED)) {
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

    public final c_2 getBillingClient() {
        return this.billingClient;
    }

    public final void getSettings() {
        Map<String, String> dataMap = new HashMap<>();
        SPUser sp = SPUser.INSTANCE;
        Context context = this.context;
        f.j.b.d_2.b(context);
        dataMap.put("user_id", String.valueOf(sp.getLong(context, "user_id")) + "");

        Context context2 = this.context;
        f.j.b.d_2.b(context2);
        i_2 supportFragmentManager = getSupportFragmentManager();

        new NetData(context2, supportFragmentManager).requestNoProgress("https://api.example/user/getSettings", dataMap, new NetData.Callback() {
            @Override
            public void onResult(JSONObject result, boolean status, String message) {
                boolean getColours = false;
                if (status) {

                    Context context = CheckUserSubscriptionValidity.this.context;
                    f.j.b.d_2.b(context);
                    SPColors spC = new SPColors(context);

                    JSONObject data = result;
                    f.j.b.d_2.b(data);

                    JSONObject jsonObject = data.optJSONObject("response");
                    if (jsonObject != null) {
                        spC.setValueAdded(jsonObject.optString("value_added_activity"));
                        spC.setNonValueAdded(jsonObject.optString("non_value_added_activity"));
                        spC.setOperationalValueAdded(jsonObject.optString("operational_activity"));
                        spC.setUnsafeObservation(jsonObject.optString("un_safe_observation"));
                        spC.setFivesObservation(jsonObject.optString("fives_observation"));
                        spC.setErgonomic(jsonObject.optString("ergonomic"));
                    }
                    getColours = true;
                    SPUser sp = SPUser.INSTANCE;
                    context = CheckUserSubscriptionValidity.this.context;
                    f.j.b.d_2.b(context);
                    sp.setBooleanValue(context, "got_colours", getColours);
                } else {
                    SPUser sp = SPUser.INSTANCE;
                    Context context = CheckUserSubscriptionValidity.this.context;
                    f.j.b.d_2.b(context);
                    sp.setBooleanValue(context, "got_colours", getColours);
                }
            }
        });
    }

    public void onBillingServiceDisconnected() {
        c_2 client = this.billingClient;
        f.j.b.d_2.b(client);
        client.i(this);
    }

    public void onBillingSetupFinished(com.android.billingclient.api.g_2 billingResult) {
        f.j.b.d_2.d(billingResult, "billingResult");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        initiateBillingClient();
    }

    public void onPurchasesUpdated(com.android.billingclient.api.g_2 p0, List<Purchase> list) {
        f.j.b.d_2.d(p0, "p0");
    }

    public final void setBillingClient(c_2 billingClient) {
        this.billingClient = billingClient;
    }

    public final void startToValidateSubscription() {
        SPUser sp = SPUser.INSTANCE;
        Context context = this.context;
        f.j.b.d_2.b(context);

        if (!sp.getBooleanValue(context, "purchased_product_updated")) {
            Context context2 = this.context;
            f.j.b.d_2.b(context2);
            if (f.j.b.d_2.a(sp.getString(context2, "purchased_product"), "")) {
                Context context3 = this.context;
                f.j.b.d_2.b(context3);
                sp.setBooleanValue(context3, "purchased_product_updated", true);
                TYPE = NEW_PURCHASE;
                updatePendingAndNewPurchaseSubscription();
                return;
            } else {
                Log.e("PURCHASED_PRODUCT", "CALLED");
                c.e.c.e_2 gson = new c.e.c.e_2();
                Context context4 = this.context;
                f.j.b.d_2.b(context4);
                Purchase purchase = gson.i(sp.getString(context4, "purchased_product"), Purchase.class);
                f.j.b.d_2.c(purchase, "purchase");
                String sku = purchase.f();
                f.j.b.d_2.c(sku, "purchase.sku");
                if (f.m.f_2.j(sku, "subscription", false, 2, null)) {
                    Log.e("PURCHASED_PRODUCT", "SUBS");
                    TYPE = ALREADY_PURCHASED;
                    updatePurchasedSubscriptionData(purchase);
                } else {
                    Log.e("PURCHASED_PRODUCT", "PRODUCT");
                    TYPE = ALREADY_PURCHASED;
                    Context context5 = this.context;
                    f.j.b.d_2.b(context5);
                    String string = sp.getString(context5, "plan_id");
                    f.j.b.d_2.b(string);
                    updatePurchasedProduct(string, purchase);
                }
            }
        } else {
            TYPE = NEW_PURCHASE;
            updatePendingAndNewPurchaseSubscription();
        }

        Context context6 = this.context;
        f.j.b.d_2.b(context6);

        boolean purchasedProductAck = sp.getBooleanValue(context6, "product_acknowledged");
        if (!purchasedProductAck) {

            Context context7 = this.context;
            f.j.b.d_2.b(context7);
            if (f.j.b.d_2.a(sp.getString(context7, "purchased_product"), "")) {

                Context context8 = this.context;
                f.j.b.d_2.b(context8);
                sp.setBooleanValue(context8, "product_acknowledged", true);
            } else {

                c.e.c.e_2 gson = new c.e.c.e_2();
                Context context9 = this.context;
                f.j.b.d_2.b(context9);
                Purchase purchase = gson.i(sp.getString(context9, "purchased_product"), Purchase.class);
                f.j.b.d_2.c(purchase, "purchase");
                verifyProductAcknowledgement(purchase);
            }
        }
    }

    public final void verifyProductAcknowledgement(Purchase purchase) {
        f.j.b.d_2.d(purchase, "purchase");
        Log.e("PRODUCT_ACK", "CALLED");

        if (!purchase.g()) {

            Context context = this.context;
            f.j.b.d_2.b(context);
            c_2.a_2 aBuilder = c_2.f(context);
            aBuilder.b();
            aBuilder.c(new j_2() {
                public final void onPurchasesUpdated(com.android.billingclient.api.g_2 p0, List<Purchase> list) {
                    f.j.b.d_2.d(p0, "<anonymous parameter 0>");
                }
            });
            final c_2 client = aBuilder.a();
            f.j.b.d_2.b(client);
            client.i(new e_2() {
                public void onBillingServiceDisconnected() {
                }

                public void onBillingSetupFinished(com.android.billingclient.api.g_2 billingResult) {
                    f.j.b.d_2.d(billingResult, "billingResult");
                    if (billingResult.a() == 0) {
                        String sku = purchase.f();
                        f.j.b.d_2.c(sku, "purchase.sku");
                        if (f.m.f_2.j(sku, "subscription", false, 2, null)) {

                            Log.e("PRODUCT_ACK TYPE", "SUBS");
                            a_2.a_3 builder = a_2.b();
                            builder.b(purchase.d());
                            a_2 acknowledgePurchaseParams = builder.a();
                            f.j.b.d_2.c(acknowledgePurchaseParams, "AcknowledgePurchaseParam…se.purchaseToken).build()");
                            client.a(acknowledgePurchaseParams, new b_2() {
                                public final void onAcknowledgePurchaseResponse(com.android.billingclient.api.g_2 it) {
                                    f.j.b.d_2.d(it, "it");
                                    boolean z;
                                    if (it.a() == 0) {
                                        Log.e("PRODUCT_ACK", "TRUE");
                                        z = true;
                                    } else {

                                        z = false;
                                    }

                                    SPUser.INSTANCE.setBooleanValue(context, "product_acknowledged", z);
                                }
                            });
                        } else {

                            Log.e("PRODUCT_ACK TYPE", "PRODUCT");
                            h_2.a_2 builder2 = h_2.b();
                            builder2.b(purchase.d());
                            h_2 consumeParams = builder2.a();
                            f.j.b.d_2.c(consumeParams, "ConsumeParams.newBuilder…se.purchaseToken).build()");

                            client.b(consumeParams, new com.android.billingclient.api.i_2() {
                                public final void onConsumeResponse(com.android.billingclient.api.g_2 result, String str) {
                                    boolean z;
                                    f.j.b.d_2.d(result, "result");
                                    f.j.b.d_2.d(str, "<anonymous parameter 1>");
                                    if (result.a() == 0) {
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
            Log.e("PRODUCT_ACK_ELSE", "TRUE");
            SPUser.INSTANCE.setBooleanValue(this.context, "product_acknowledged", true);
        }
    }
}
