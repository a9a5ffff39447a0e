// Stand-in for Google Play Billing's PurchasesUpdatedListener (the Play Store's billing service cannot run here): told how a purchase flow ended.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
