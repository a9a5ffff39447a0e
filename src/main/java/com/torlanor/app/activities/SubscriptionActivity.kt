/*
 * Shows the user's current plan and sells plans through Play Billing. Start-up chains asynchronous
 * calls: initial calls getUserSubscription(true), which starts getSubscriptionPlans, then
 * getProductsList (one-time SKUs), then getSubscriptionList (subscription SKUs). Each step fills
 * shared lists that later steps and the click handlers read. The selected index is kept as the tag
 * of planSelect and viewFeature and is used to index both planList and inAppProductList. A
 * purchase goes from takeDecision through the dialogs to launchBillingFlow, then to
 * onPurchasesUpdated and handlePurchases, then to the server update, and ends with a refresh or a
 * restart at FileTypeActivity.
 */
package com.torlanor.app.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import androidx.core.content.ContextCompat
import com.google.gson.Gson

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.torlanor.app.NetData
import com.torlanor.app.PlanData
import com.torlanor.app.R
import com.torlanor.app.adapter.FeatureAdapter
import com.torlanor.app.pojo.InAppProduct
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.Utility
import com.torlanor.app.util.Urls

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener, purchase listener and billing-connection listener;
 * getBillingClient() and verifyProductAcknowledgement come from the CheckUserSubscriptionValidity
 * parent.
 */
class SubscriptionActivity : CheckUserSubscriptionValidity(), View.OnClickListener, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Both context and activity are set to this in initial, so they must not be read before
     * onCreate has run it.
     */
    private lateinit var context: Context
    private lateinit var activity: SubscriptionActivity

    private lateinit var current: TextView
    private lateinit var plans: TextView
    private lateinit var layoutCurrent: RelativeLayout
    private lateinit var layoutPlans: RelativeLayout
    private lateinit var unSubscribe: TextView
    private lateinit var viewFeature: TextView
    private lateinit var planSelect: TextView
    private lateinit var planOne: ImageView
    private lateinit var planTwo: ImageView
    private lateinit var planThree: ImageView
    private lateinit var planFour: ImageView
    private lateinit var slidingMenu: SlidingMenu

    /**
     * Billing products in display order: Silver, Gold and Platinum one-time products first, then
     * subscriptions in query order. Positions must line up with planList because both are read
     * with the same tag index.
     */
    private lateinit var inAppProductList: ArrayList<InAppProduct>
    /**
     * Server plans, reordered by name in getSubscriptionPlans so that index i matches
     * inAppProductList[i].
     */
    private var planList: ArrayList<PlanData> = ArrayList()
    /**
     * SKU ids of recurring plans (is_recurring "1"), queried as "subs"; productIDsPro holds the
     * "0" plans, queried as "inapp".
     */
    private var productIDsSub: ArrayList<String> = ArrayList()
    private var productIDsPro: ArrayList<String> = ArrayList()
    /**
     * Every SkuDetails returned by both queries; launchBillingFlow searches it by SKU to build the
     * flow parameters.
     */
    private var listSkuDetails: ArrayList<SkuDetails> = ArrayList()
    /**
     * Feature text of the active plan, set by getUserSubscription and shown by the
     * txt_click_feature dialog; it stays null until that call succeeds.
     */
    private var currentFeatures: String? = null
    /**
     * Price text of the product currently shown on screen.
     */
    private var amount: String? = null
    /**
     * Dialog texts built in initial: restore advice for an already owned subscription, and how to
     * cancel auto-renewal.
     */
    private var restoreSubscription: String? = null
    private var cancelSubscription: String? = null

    /**
     * Queries the one-time ("inapp") SKUs from productIDsPro. Only when that response is OK and
     * non-null does it go on to getSubscriptionList, so a failed query leaves the plan view empty.
     */
    private fun getProductsList() {
        val tempList = ArrayList<InAppProduct>()
        val productList = SkuDetailsParams.newBuilder()
        productList.setSkusList(productIDsPro)
        productList.setType("inapp")
        getBillingClient()!!.querySkuDetailsAsync(productList.build(), object : SkuDetailsResponseListener {

            override fun onSkuDetailsResponse(billingResult: BillingResult, mList: List<SkuDetails>?) {
                // response code 0 = OK
                if (billingResult.getResponseCode() == 0) {
                    if (mList != null) {
                        // The raw details are kept even for products that the name filter below
                        // drops, so listSkuDetails may hold more entries than inAppProductList.
                        listSkuDetails.addAll(mList)
                        for (skuDetails in mList) {
                            val inAppProduct = InAppProduct()
                            inAppProduct.product_id = skuDetails.getSku()
                            inAppProduct.description = skuDetails.getDescription()
                            inAppProduct.price = skuDetails.getPrice()
                            inAppProduct.sku_type = skuDetails.getType()
                            var title = skuDetails.getTitle()
                            // Only the first matching marker is removed, and surrounding spaces
                            // stay. For example, "Gold (Lean App)" becomes "Gold " with a trailing
                            // space.
                            Log.e("title", title)
                            if (title.contains("(VALUE LEAN)")) {
                                title = title.replace("(VALUE LEAN)", "")
                            } else if (title.contains("(Lean App)")) {
                                title = title.replace("(Lean App)", "")
                            } else if (title.contains("(Lean Apps)")) {
                                title = title.replace("(Lean Apps)", "")
                            }
                            inAppProduct.title = title
                            tempList.add(inAppProduct)
                        }
                        // Adds products grouped by plan name in the order Silver, Gold, Platinum.
                        // A product whose title contains none of these is dropped, and one whose
                        // title contains two of them is added twice.
                        val planNames = ArrayList<String>()
                        planNames.add("Silver")
                        planNames.add("Gold")
                        planNames.add("Platinum")
                        for (j in 0 until planNames.size) {
                            for (i in 0 until tempList.size) {
                                if (tempList[i].title!!.contains(planNames[j])) {
                                    inAppProductList.add(tempList[i])
                                }
                            }
                        }
                        getSubscriptionList()
                    }
                }
            }
        })
    }

    /**
     * Queries the subscription SKUs and appends them after the one-time products. Then it shows
     * the first product as the default selection, which matches the initial tag 0 set in initial.
     */
    private fun getSubscriptionList() {
        val productList = SkuDetailsParams.newBuilder()
        productList.setSkusList(productIDsSub)
        productList.setType("subs")
        getBillingClient()!!.querySkuDetailsAsync(productList.build(), object : SkuDetailsResponseListener {

            override fun onSkuDetailsResponse(billingResult: BillingResult, mList: List<SkuDetails>?) {
                if (billingResult.getResponseCode() == 0) {
                    if (mList != null) {
                        listSkuDetails.addAll(mList)
                        for (skuDetails in mList) {
                            val inAppProduct = InAppProduct()
                            inAppProduct.product_id = skuDetails.getSku()
                            inAppProduct.description = skuDetails.getDescription()
                            inAppProduct.price = skuDetails.getPrice()
                            inAppProduct.sku_type = skuDetails.getType()
                            var title = skuDetails.getTitle()
                            if (title.contains("(VALUE LEAN)")) {
                                title = title.replace("(VALUE LEAN)", "")
                            } else if (title.contains("(Lean App)")) {
                                title = title.replace("(Lean App)", "")
                            } else if (title.contains("(Lean Apps)")) {
                                title = title.replace("(Lean Apps)", "")
                            }
                            inAppProduct.title = title
                            inAppProductList.add(inAppProduct)
                        }
                    }
                }
                // Runs even when the response code is not OK, as long as earlier one-time products
                // were added, so the default display still appears.
                if (inAppProductList.size > 0) {
                    findViewById<TextView>(R.id.txt_price).text = inAppProductList[0].price
                    findViewById<TextView>(R.id.txt_plan_name).text = inAppProductList[0].title
                    findViewById<TextView>(R.id.txt_plan_validity).text = inAppProductList[0].description
                    amount = inAppProductList[0].price
                }
            }
        })
    }

    // response codes: 0 = OK, 1 = user canceled, 7 = item already owned, 5 = developer error
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Purchases are handled only when the activity is not finishing, because handlePurchases
        // reads views and opens dialogs.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            Log.e("Google Play Billing", "OK")
            if (!(context as Activity).isFinishing) {
                handlePurchases(purchases)
            }
        } else if (billingResult.getResponseCode() == 1) {
            Log.e("Google Play Billing", "USER_CANCELED")
        } else if (billingResult.getResponseCode() == 7) {
            // For an owned item, the restore advice is shown only when the last launched product
            // was a subscription; launchBillingFlow saves that sku_type.
            Log.e("ITEM_ALREADY_OWNED", "called")
            if (SPUser.getString(context, "sku_type") == "subs") {
                AddActivityDialog.dialogMessage(activity, restoreSubscription)
            }
        } else if (billingResult.getResponseCode() == 5) {
            Log.e("Google Play Billing", "DEVELOPER_ERROR")
        } else {
            Log.e("Google Play Billing", "ERROR")
        }
    }

    // purchase states: 1 = purchased, 2 = pending, 0 = unspecified
    private fun handlePurchases(purchases: List<Purchase>) {
        // Only the first purchase in the list is processed.
        val purchase = purchases[0]
        Log.e("getSku", purchase.getSku())
        Log.e("getPurchaseToken", purchase.getPurchaseToken())
        if (purchase.getPurchaseState() == 1) {
            // Stores the purchase as JSON and clears both flags; the server update callbacks set
            // purchased_product_updated back to true only after the backend accepts the purchase.
            SPUser.setString(context, "purchased_product", Gson().toJson(purchase))
            SPUser.setBooleanValue(context, "purchased_product_updated", false)
            SPUser.setBooleanValue(context, "product_acknowledged", false)
            verifyProductAcknowledgement(purchase)
            // The plan comes from the current selection tag, not from the purchase itself, so the
            // selection must not change between launch and callback.
            val data = planList[viewFeature.tag as Int]
            SPUser.setString(activity, "current_plan", data.title)
            SPUser.setString(activity, "plan_id", data.planID)
            // Takes the subscription path only when the selected plan is recurring and its product
            // id equals the purchased SKU. Any other case is recorded as a one-time plan purchase.
            if (data.isRecurring() == "1" && data.productId == purchase.getSku()) {
                Log.e("plan", "subscription")
                getAccessTokenFromGServer(purchase)
            } else {
                Log.e("plan", "one time")
                updateProductData(data.planID!!, purchase)
            }
        } else if (purchase.getPurchaseState() == 2) {
            AddActivityDialog.dialogMessage(activity, getString(R.string.pending_message))
        } else if (purchase.getPurchaseState() == 0) {
            AddActivityDialog.dialogMessage(activity, "Something went wrong, Please try again later!")
        }
    }

    /**
     * Asks the backend for an access token (the params map is empty), then passes it to
     * getSubscriptionData. JSON errors are only printed, which ends the chain without a message.
     */
    private fun getAccessTokenFromGServer(purchase: Purchase) {
        val param: HashMap<String, String> = HashMap()
        NetData(context, supportFragmentManager).requestToken(Urls.GOOGLE_REFRESH_TOKEN, param, true, object : NetData.Callback {
            override fun onResult(obj: JSONObject?, success: Boolean, error: String?) {
                if (success) {
                    try {
                        getSubscriptionData(purchase, obj!!.getString("access_token"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(context, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Calls the Android Publisher subscriptions endpoint for this package, SKU and purchase token.
     * From its JSON it forwards startTimeMillis, expiryTimeMillis and orderId to
     * updateSubscriptionData.
     */
    private fun getSubscriptionData(purchase: Purchase, accessToken: String) {
        val param: HashMap<String, String> = HashMap()
        val url = ("https://www.googleapis.com/androidpublisher/v3/applications/" + packageName + "/purchases/subscriptions/"
                + purchase.getSku() + "/tokens/" + purchase.getPurchaseToken() + "?access_token=" + accessToken)
        // method 0 = GET
        NetData(context, supportFragmentManager).requestCustom(0, url, param, true, object : NetData.Callback {
            override fun onResult(obj: JSONObject?, success: Boolean, error: String?) {
                if (success) {
                    try {
                        updateSubscriptionData(obj!!.getString("startTimeMillis"), obj.getString("expiryTimeMillis"), obj.getString("orderId"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(context, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Loads the plan catalog from the backend. It rebuilds the id lists, converts each entry to
     * PlanData, sorts the plans, then starts the SKU queries.
     */
    private fun getSubscriptionPlans() {
        productIDsSub = ArrayList()
        productIDsPro = ArrayList()
        val param: HashMap<String, String> = HashMap()
        NetData(context, supportFragmentManager).request(Urls.GET_SUBSCRIPTION_PLANS, param, object : NetData.Callback {
            override fun onResult(obj: JSONObject?, success: Boolean, error: String?) {
                if (success) {
                    try {
                        val jsonArray: JSONArray = obj!!.getJSONArray("response")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                            val planId = jsonObject.getString("id")
                            val title = jsonObject.getString("title")
                            val amount = jsonObject.getString("amount")
                            val currency = jsonObject.getString("currency")
                            val period = jsonObject.getString("period")
                            val feature = jsonObject.getString("feature")
                            val is_recurring = jsonObject.getString("is_recurring")
                            val product_id = jsonObject.getString("product_id")
                            val data = PlanData()
                            data.planID = planId
                            data.title = title
                            data.amount = amount
                            data.currency = currency
                            data.period = period
                            data.feature = feature
                            data.productId = product_id
                            data.setRecurring(is_recurring)
                            planList.add(data)
                            // Plans whose is_recurring is neither "1" nor "0" stay in planList but
                            // are never queried from billing.
                            if (is_recurring == "1") {
                                productIDsSub.add(product_id)
                            } else if (is_recurring == "0") {
                                productIDsPro.add(product_id)
                            }
                        }

                        // Sorts by title keyword: Silver, Gold, Platinum, Monthly. For example,
                        // server titles [Monthly Plan, Gold Plan, Silver Plan] become [Silver
                        // Plan, Gold Plan, Monthly Plan]. Plans matching no keyword are dropped.
                        val newPlanResponse = ArrayList<String>()
                        newPlanResponse.add("Silver")
                        newPlanResponse.add("Gold")
                        newPlanResponse.add("Platinum")
                        newPlanResponse.add("Monthly")
                        val sortPlans = ArrayList<PlanData>()
                        for (i in newPlanResponse.indices) {
                            for (j in planList.indices) {
                                if (planList[j].title!!.contains(newPlanResponse[i])) {
                                    sortPlans.add(planList[j])
                                }
                            }
                        }
                        planList = sortPlans

                        // The billing queries start only after the plan list is ready, so the
                        // index alignment between the two lists is set up before any selection is
                        // made.
                        getProductsList()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(context, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun dialogAlert(title: String?) {
        val builder = AlertDialog.Builder(activity)
        val view: View = LayoutInflater.from(activity).inflate(R.layout.dialog_offer_active, null)
        builder.setView(view)
        builder.setCancelable(false)
        val alertDialog: AlertDialog = builder.create()

        val txtCode: TextView = view.findViewById(R.id.txt_code)
        txtCode.text = "Message"
        txtCode.isAllCaps = true
        // Reuses the dialog layout's txt_plan_validity view as the message body.
        val txtMessage: TextView = view.findViewById(R.id.txt_plan_validity)

        val planActive = ("You are currently in $title.Downgrade or Upgrade plan will not extended your previous plan and feature.Are you sure to subscribe?")

        txtMessage.text = planActive
        val tvSaveActivityDialogOk: TextView = view.findViewById(R.id.tv_save_activity_dialog_ok)
        val tvSaveActivityDialogCancel: TextView = view.findViewById(R.id.tv_save_activity_dialog_cancel)

        tvSaveActivityDialogOk.text = "Subscribe"
        tvSaveActivityDialogOk.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDull))
        tvSaveActivityDialogCancel.text = getText(R.string.cancel)

        tvSaveActivityDialogCancel.setOnClickListener { alertDialog.dismiss() }
        tvSaveActivityDialogOk.setOnClickListener {
            alertDialog.dismiss()
            // Reads the tag at click time, so it uses whatever plan is selected when Subscribe is
            // tapped.
            val features = planList[viewFeature.tag as Int].feature
            val inAppProduct = inAppProductList[viewFeature.tag as Int]
            dialogViewFeature(features, true, inAppProduct)
        }

        alertDialog.show()
    }

    @SuppressLint("InflateParams")
    private fun dialogViewFeature(features: String?, active: Boolean, product: InAppProduct?) {
        val builder = AlertDialog.Builder(context)
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_view_feature, null)
        builder.setView(view)
        builder.setCancelable(false)

        val alertDialog = builder.create()
        val listView: ListView = view.findViewById(R.id.list_view_feature)
        val txtClose: TextView = view.findViewById(R.id.txt_close)
        val imgClose: ImageView = view.findViewById(R.id.img_close)

        val featureAdapter = FeatureAdapter(context, features!!)
        listView.adapter = featureAdapter

        if (active) {
            txtClose.setText(R.string.subscribe_now)
            imgClose.visibility = View.VISIBLE
        }
        imgClose.setOnClickListener { alertDialog.dismiss() }
        txtClose.setOnClickListener {
            alertDialog.dismiss()
            if (active) {
                launchBillingFlow(product!!)
            }
        }

        alertDialog.show()
    }

    /**
     * Sends the subscription period and order id for the stored user to the backend. On success
     * the purchase is marked as updated.
     */
    private fun updateSubscriptionData(startTimeMillis: String, expiryTimeMillis: String, orderId: String) {
        Log.e("UPDATE_SUBSCRIPTION", "CALLED")
        val param: HashMap<String, String> = HashMap()
        param["user_id"] = SPUser.getLong(context, "user_id").toString()
        param["orderId"] = orderId
        param["startTimeMillis"] = startTimeMillis
        param["expiryTimeMillis"] = expiryTimeMillis
        NetData(context, supportFragmentManager).request(Urls.CHECK_ANDROID_SUBSCRIPTION, param, object : NetData.Callback {
            override fun onResult(obj: JSONObject?, success: Boolean, error: String?) {
                if (success) {
                    SPUser.setBooleanValue(context, "purchased_product_updated", true)
                    // If the user arrived here because the subscription had expired, clear that
                    // flag and restart at FileTypeActivity with a cleared task. Otherwise it
                    // refreshes the current-plan view without reloading plans.
                    if (SPUser.getBooleanValue(context, "subscription_exp")) {
                        SPUser.setBooleanValue(context, "subscription_exp", false)
                        val intent = Intent(context, FileTypeActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    } else {
                        getUserSubscription(false)
                    }
                } else {
                    Toast.makeText(context, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Records a one-time plan purchase on the backend using the plan id and the purchase order id
     * as trans_id. Success is handled the same way as in updateSubscriptionData.
     */
    private fun updateProductData(planId: String, purchase: Purchase) {
        Log.e("UPDATE_PRODUCT", "CALLED")
        val param: HashMap<String, String> = HashMap()
        param["user_id"] = SPUser.getLong(context, "user_id").toString()
        param["plan_id"] = planId
        param["trans_id"] = purchase.getOrderId()
        NetData(context, supportFragmentManager).request(Urls.PROCESS_ANDROID_BILLING_PLAN, param, object : NetData.Callback {
            override fun onResult(obj: JSONObject?, success: Boolean, error: String?) {
                if (success) {
                    SPUser.setBooleanValue(context, "purchased_product_updated", true)
                    if (SPUser.getBooleanValue(context, "subscription_exp")) {
                        SPUser.setBooleanValue(context, "subscription_exp", false)
                        val intent = Intent(context, FileTypeActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    } else {
                        getUserSubscription(false)
                    }
                } else {
                    Toast.makeText(context, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Fetches the user's active plan and fills the current-plan panel. With load true, plan
     * loading starts before success is checked, so the catalog loads even when this request fails.
     */
    private fun getUserSubscription(load: Boolean) {
        val param: HashMap<String, String> = HashMap()
        param["user_id"] = SPUser.getLong(activity, "user_id").toString()
        NetData(context, supportFragmentManager).request(Urls.GET_USER_SUBSCRIPTION, param, object : NetData.Callback {
            override fun onResult(obj: JSONObject?, success: Boolean, error: String?) {
                if (load) {
                    getSubscriptionPlans()
                }
                if (success) {
                    try {
                        val planRes = obj!!.getJSONObject("response")
                        val currentPlan = planRes.getJSONObject("plan")
                        val title = currentPlan.getString("title")
                        val startDate = currentPlan.getString("start_datetime")
                        val endDate = currentPlan.getString("end_datetime")
                        currentFeatures = currentPlan.getString("feature")
                        val isRecurring = currentPlan.getString("is_recurring")

                        val days = planRes.getInt("days")
                        val hours = planRes.getInt("hours")

                        // Converts server timestamps in yyyy-MM-dd HH:mm:ss form into dd MMM yyyy
                        // for display. A parse failure is caught below and leaves the rest of the
                        // panel unchanged.
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        val date1: Date = sdf.parse(startDate)!!
                        val date2: Date = sdf.parse(endDate)!!
                        val format = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                        val actStartDate = format.format(date1)
                        val actEndDate = format.format(date2)

                        findViewById<TextView>(R.id.txt_current_plan).text = title
                        // Builds the remaining-time text: days 2 and hours 1 gives "2 days and 1
                        // hour left"; days 1 and hours 0 gives "1 day left"; days 0 and hours 3
                        // gives "3 hours left"; both 0 gives an empty string.
                        var remaining = ""
                        if (days > 0) {
                            remaining = if (days == 1) "$days day" else "$days days"
                        }
                        if (hours > 0) {
                            remaining = if (hours == 1) {
                                if (days > 0) "$remaining and $hours hour left"
                                else "$hours hour left"
                            } else {
                                if (days > 0) "$remaining and $hours hours left"
                                else "$hours hours left"
                            }
                        } else {
                            if (days > 0) remaining = "$remaining left"
                        }
                        findViewById<TextView>(R.id.txt_remaining).text = remaining
                        // With no time left the plans tab opens; otherwise the current-plan tab is
                        // shown.
                        if (days == 0 && hours == 0) {
                            showOrHidePlans(true)
                        } else {
                            showOrHidePlans(false)
                        }
                        // An active recurring plan shows the end date as a renewal date plus the
                        // unsubscribe link. An expired recurring plan or any one-time plan shows
                        // both start and end dates and hides the link.
                        if (isRecurring == "1") {
                            if (days == 0 && hours == 0) {
                                findViewById<View>(R.id.layout_start_date).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.txt_start_date).text = actStartDate
                                findViewById<TextView>(R.id.txt_end_date_label).text = getString(R.string.end_date)
                                findViewById<TextView>(R.id.txt_end_date).text = actEndDate
                                unSubscribe.visibility = View.GONE
                            } else {
                                unSubscribe.visibility = View.VISIBLE
                                findViewById<View>(R.id.layout_start_date).visibility = View.GONE
                                findViewById<TextView>(R.id.txt_end_date_label).text = getString(R.string.renewal_date)
                                findViewById<TextView>(R.id.txt_end_date).text = actEndDate
                            }
                        } else {
                            findViewById<View>(R.id.layout_start_date).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txt_start_date).text = actStartDate
                            findViewById<TextView>(R.id.txt_end_date_label).text = getString(R.string.end_date)
                            findViewById<TextView>(R.id.txt_end_date).text = actEndDate
                            unSubscribe.visibility = View.GONE
                        }
                        // The feature list is passed to Utility.enableFeatures only after the
                        // panel has been filled.
                        Utility.enableFeatures(context, currentFeatures!!)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(context, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Binds views and listeners, prepares dialog texts, and resets the selection. It must run
     * after setContentView because it calls findViewById throughout.
     */
    private fun initial() {
        context = this
        activity = this

        current = findViewById(R.id.txt_current)
        plans = findViewById(R.id.txt_plans)
        layoutCurrent = findViewById(R.id.layout_current)
        layoutPlans = findViewById(R.id.layout_plans)
        planOne = findViewById(R.id.img_plan_one)
        planTwo = findViewById(R.id.img_plan_two)
        planThree = findViewById(R.id.img_plan_three)
        planFour = findViewById(R.id.img_plan_four)
        planSelect = findViewById(R.id.txt_plan_select)
        viewFeature = findViewById(R.id.txt_plan_feature)
        unSubscribe = findViewById(R.id.txt_un_subscribe)

        val activeCurrent = SPUser.getString(activity, "current_plan")

        // Removes the first "Plan" marker or, if that is absent, the "Period" marker from the
        // stored plan name before showing it. The stored value is asserted non-null.
        var splitted: String? = activeCurrent
        if (splitted!!.isNotEmpty() && splitted.contains("Plan")) {
            splitted = splitted.replace("Plan", "")
        } else if (splitted.isNotEmpty() && splitted.contains("Period")) {
            splitted = splitted.replace("Period", "")
        }

        findViewById<TextView>(R.id.txt_current_plan).text = splitted

        val menuSlide = findViewById<ImageView>(R.id.iv_menu)
        // In the expired-subscription flow the menu icon is replaced by a back button.
        if (SPUser.getBooleanValue(context, "subscription_exp")) {
            menuSlide.visibility = View.GONE
            val btnBack = findViewById<ImageView>(R.id.img_back)
            btnBack.visibility = View.VISIBLE
            btnBack.setOnClickListener { onBackPressed() }
        }

        slidingMenu = MenuSlider(activity).slidemenu()
        menuSlide.setOnClickListener(this)
        current.setOnClickListener(this)
        plans.setOnClickListener(this)
        findViewById<View>(R.id.txt_click_feature).setOnClickListener(this)
        planOne.setOnClickListener(this)
        planTwo.setOnClickListener(this)
        planThree.setOnClickListener(this)
        planFour.setOnClickListener(this)
        planSelect.setOnClickListener(this)
        viewFeature.setOnClickListener(this)
        unSubscribe.setOnClickListener(this)

        cancelSubscription = ("Subscriptions are managed by the user, after the user " +
                "has purchased the subscription." +
                "You can manage your subscription and turn off the auto-renewal by going " +
                "to your Google Play store and tap menu select subscriptions. " +
                "Your subscription will automatically renewed if you don't cancel before your " +
                "renewal date. ")

        restoreSubscription = ("Your subscription already made! " +
                "If your subscription is not updated in your account, " +
                "maybe due to some technical reasons for this, " +
                "please goto your Google play store and tap menu, select subscriptions. " +
                "Now click currently made LEAN subscription, then tap 'Cancel subscription'. " +
                "Now tap the visible 'Restore'. By doing this your subscription will be updated soon." +
                "Otherwise email-to support@mail.example")

        // The product list and the tag 0 must be ready before getUserSubscription starts the async
        // chain that fills the list and reads index 0.
        inAppProductList = ArrayList()
        planSelect.tag = 0
        viewFeature.tag = 0
        getUserSubscription(true)
    }

    /**
     * Starts the Play purchase for one product. Subscriptions first need the device to report the
     * "subscriptions" feature with response 0.
     */
    private fun launchBillingFlow(product: InAppProduct) {
        if (product.sku_type == "subs") {
            val responseCode = getBillingClient()!!.isFeatureSupported("subscriptions").getResponseCode()
            if (responseCode != 0) {
                AddActivityDialog.dialogMessage(activity, "Your device not support subscription")
                return
            }
        }
        Log.e("product_id", product.product_id!!)
        Log.e("sku_type", product.sku_type!!)
        // Saved so that onPurchasesUpdated can tell whether an "already owned" result was for a
        // subscription.
        SPUser.setString(context, "sku_type", product.sku_type)
        lateinit var skuDetails: SkuDetails
        // Takes the last SkuDetails whose SKU matches; the product must be present in
        // listSkuDetails, otherwise reading the lateinit local throws.
        for (lDetails: SkuDetails in listSkuDetails) {
            if (lDetails.getSku() == product.product_id) {
                skuDetails = lDetails
            }
        }

        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        getBillingClient()!!.launchBillingFlow(activity, flowParams)
    }

    @SuppressLint("SetTextI18n")
    private fun selectPlan(option: Int) {
        if (inAppProductList.size > 0) {
            val txtPrice: TextView = findViewById(R.id.txt_price)
            val txtName: TextView = findViewById(R.id.txt_plan_name)
            val txtValidity: TextView = findViewById(R.id.txt_plan_validity)

            var productDetails: InAppProduct? = null
            var tag = 0

            when (option) {
                1 -> {
                    // The chosen image gets its full drawable and the others get their "_d"
                    // variants. Options 1 and 2 only reset each other here; the block after the
                    // when resets images three and four.
                    planOne.setImageResource(R.drawable.ic_column_1_70dp)
                    planTwo.setImageResource(R.drawable.ic_column_2_d_70dp)
                    productDetails = inAppProductList[0]
                }
                2 -> {
                    planTwo.setImageResource(R.drawable.ic_column_2_70dp)
                    planOne.setImageResource(R.drawable.ic_column_1_d_70dp)
                    productDetails = inAppProductList[1]
                    tag = 1
                }
                3 -> {
                    planThree.setImageResource(R.drawable.ic_column_3_70dp)
                    planOne.setImageResource(R.drawable.ic_column_1_d_70dp)
                    planTwo.setImageResource(R.drawable.ic_column_2_d_70dp)
                    planFour.setImageResource(R.drawable.ic_column_4_d_)
                    productDetails = inAppProductList[2]
                    tag = 2
                }
                4 -> {
                    planFour.setImageResource(R.drawable.ic_column_4)
                    planOne.setImageResource(R.drawable.ic_column_1_d_70dp)
                    planTwo.setImageResource(R.drawable.ic_column_2_d_70dp)
                    planThree.setImageResource(R.drawable.ic_column_3_d_70dp)
                    productDetails = inAppProductList[3]
                    tag = 3
                }
                else -> return
            }

            if (option == 1 || option == 2) {
                planThree.setImageResource(R.drawable.ic_column_3_d_70dp)
                planFour.setImageResource(R.drawable.ic_column_4_d_)
            }

            txtName.text = productDetails!!.title
            txtPrice.text = productDetails.price
            txtValidity.text = productDetails.description
            // Both tags are updated together because the features dialog and the purchase read
            // viewFeature.tag while the select button carries planSelect.tag.
            planSelect.tag = tag
            viewFeature.tag = tag
            amount = productDetails.price
        }
    }

    /**
     * Switches between the plans and current-plan panels and swaps the text and background colours
     * of the two tab labels so that the active tab looks highlighted.
     */
    private fun showOrHidePlans(show: Boolean) {
        if (show) {
            layoutPlans.visibility = View.VISIBLE
            layoutCurrent.visibility = View.GONE
            current.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            plans.setTextColor(ContextCompat.getColor(context, R.color.white))
            current.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryBg))
            plans.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDull))
        } else {
            layoutCurrent.visibility = View.VISIBLE
            layoutPlans.visibility = View.GONE
            plans.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            current.setTextColor(ContextCompat.getColor(context, R.color.white))
            plans.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryBg))
            current.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDull))
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_menu -> slidingMenu.toggle()
            R.id.img_back -> finish()
            R.id.txt_plan_select -> takeDecision()
            R.id.txt_current -> showOrHidePlans(false)
            R.id.txt_plans -> showOrHidePlans(true)
            R.id.img_plan_one -> selectPlan(1)
            R.id.img_plan_two -> selectPlan(2)
            R.id.img_plan_three -> selectPlan(3)
            R.id.img_plan_four -> selectPlan(4)
            R.id.txt_un_subscribe -> AddActivityDialog.dialogMessage(activity, cancelSubscription)
            R.id.txt_plan_feature -> {
                // The size check avoids indexing planList before the catalog has loaded.
                if ((viewFeature.tag as Int) < planList.size) {
                    val features = planList[viewFeature.tag as Int].feature
                    dialogViewFeature(features, false, null)
                }
            }
            // currentFeatures is null until getUserSubscription succeeds, and dialogViewFeature
            // requires a non-null value.
            R.id.txt_click_feature -> dialogViewFeature(currentFeatures, false, null)
        }
    }

    /**
     * A user with a stored current plan first sees the change-plan warning. Others go straight to
     * the features dialog with the subscribe action, using the selected index in both lists.
     */
    private fun takeDecision() {
        val activeCurrent = SPUser.getString(activity, "current_plan")
        if (activeCurrent != "") {
            dialogAlert(activeCurrent)
        } else {
            val features = planList[viewFeature.tag as Int].feature
            val inAppProduct = inAppProductList[viewFeature.tag as Int]
            dialogViewFeature(features, true, inAppProduct)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        initial()
    }
}
