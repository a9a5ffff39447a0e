// Stand-in for Google Play Billing's AcknowledgePurchaseParams (the Play Store's billing service cannot run here): the purchase token to acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mPurchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            if (mPurchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new AcknowledgePurchaseParams(mPurchaseToken);
        }
    }
}
