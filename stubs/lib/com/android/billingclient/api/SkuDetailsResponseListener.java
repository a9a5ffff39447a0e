// Stand-in for Google Play Billing's SkuDetailsResponseListener (the Play Store's billing service cannot run here): receives the product details asked for.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
