// Stand-in for Google Play Billing's Purchase (the Play Store's billing service cannot run here): a product bought from the stand-in store; the app keeps it as JSON (Gson), so it is plain fields. Only test code can create one (package-private constructor; see BillingClient).
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String skuType;
    private final String purchaseToken;
    private final int purchaseState;
    private boolean acknowledged;

    /** purchaseState: 1 PURCHASED, 2 PENDING. Gives the purchase a new order id and token. */
    Purchase(String sku, String skuType, int purchaseState) {
        this.orderId = "GPA." + UUID.randomUUID();
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseToken = UUID.randomUUID().toString();
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    String getSkuType() {
        return skuType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    /** What queryPurchases answers: a response code and, when OK, the purchases held. */
    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchaseList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchaseList) {
            mBillingResult = billingResult;
            mPurchaseList = purchaseList;
        }

        public int getResponseCode() {
            return mBillingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }
}
