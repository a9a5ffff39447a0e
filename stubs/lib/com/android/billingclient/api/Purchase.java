// Stand-in for Google Play Billing's Purchase (the Play Store's billing service cannot run here): a product bought from the stand-in store; the app keeps it as JSON (Gson), so it is plain fields. The stand-in store holds none.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private String orderId;
    private String sku;
    private String purchaseToken;
    private int purchaseState;
    private boolean acknowledged;

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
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
