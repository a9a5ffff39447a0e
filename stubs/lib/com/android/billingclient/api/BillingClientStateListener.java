// Stand-in for Google Play Billing's BillingClientStateListener (the Play Store's billing service cannot run here): told when the connection is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
