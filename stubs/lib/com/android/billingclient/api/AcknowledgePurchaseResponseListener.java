// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the Play Store's billing service cannot run here): told whether an acknowledgement went through.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
