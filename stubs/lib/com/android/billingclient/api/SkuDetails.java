// Stand-in for Google Play Billing's SkuDetails (the Play Store's billing service cannot run here): a product as the stand-in store knows it: only its id and type; it has no catalogue, so the title is made of the id's words and no price or description is confirmed (empty).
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

    /** The id's words, each capitalised: "lean_silver" is "Lean Silver". */
    public String getTitle() {
        StringBuilder title = new StringBuilder();
        for (String word : mSku.split("_")) {
            if (!word.isEmpty()) {
                title.append(title.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return title.toString();
    }

    public String getPrice() {
        return "";
    }

    public String getDescription() {
        return "";
    }
}
