// Stand-in for Google Play Billing's SkuDetails (the Play Store's billing service cannot run here): a product as the stand-in store knows it: only its id and type; it has no catalogue, so the title is the id and no price or description is confirmed (empty).
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mType;

    SkuDetails(String sku, String type) {
        mSku = sku;
        mType = type;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mSku;
    }

    public String getPrice() {
        return "";
    }

    public String getDescription() {
        return "";
    }
}
