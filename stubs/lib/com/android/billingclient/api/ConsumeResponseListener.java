// Stand-in for Google Play Billing's ConsumeResponseListener (the Play Store's billing service cannot run here): told whether a purchase was consumed, with its token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
