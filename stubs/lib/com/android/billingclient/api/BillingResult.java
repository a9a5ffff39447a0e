// Stand-in for Google Play Billing's BillingResult (the Play Store's billing service cannot run here): the response code of a billing call.
package com.android.billingclient.api;

public final class BillingResult {
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    /** 0 OK, 1 USER_CANCELED, -1 SERVICE_DISCONNECTED, -2 FEATURE_NOT_SUPPORTED, 7 ITEM_ALREADY_OWNED, 8 ITEM_NOT_OWNED. */
    public int getResponseCode() {
        return mResponseCode;
    }
}
