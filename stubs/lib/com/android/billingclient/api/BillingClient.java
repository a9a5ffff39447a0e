// Stand-in for Google Play Billing's BillingClient (the Play Store's billing service cannot run here): a plain stand-in store: it connects, holds no purchase, describes asked products by id only, and ends every purchase flow unpaid (USER_CANCELED).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int FEATURE_NOT_SUPPORTED = -2;
    private static final int ITEM_NOT_OWNED = 8;

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private boolean mPendingPurchasesEnabled;
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            mPendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            if (!mPendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled");
            }
            if (mListener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            }
            return new BillingClient(mListener);
        }
    }

    /** Connects at once and says so. */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(new BillingResult(OK));
    }

    public boolean isReady() {
        return mReady;
    }

    /** The store supports subscriptions and nothing else asked for. */
    public BillingResult isFeatureSupported(String feature) {
        if (!mReady) {
            return new BillingResult(SERVICE_DISCONNECTED);
        }
        return new BillingResult("subscriptions".equals(feature) ? OK : FEATURE_NOT_SUPPORTED);
    }

    /** The held purchases of this type ("inapp" or "subs"): none. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(new BillingResult(SERVICE_DISCONNECTED), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(OK), new ArrayList<Purchase>());
    }

    /** Describes each asked product by its id and type (the stand-in store has no catalogue, titles or prices). */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!mReady) {
            listener.onSkuDetailsResponse(new BillingResult(SERVICE_DISCONNECTED), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            details.add(new SkuDetails(sku, params.skuType));
        }
        listener.onSkuDetailsResponse(new BillingResult(OK), details);
    }

    /** Opens the (stand-in) payment sheet; it ends unpaid (USER_CANCELED), told to the PurchasesUpdatedListener on the main looper. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return new BillingResult(SERVICE_DISCONNECTED);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null);
            }
        });
        return new BillingResult(OK);
    }

    /** The store holds no purchase, so there is none to acknowledge. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(new BillingResult(mReady ? ITEM_NOT_OWNED : SERVICE_DISCONNECTED));
    }

    /** The store holds no purchase, so there is none to consume. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(new BillingResult(mReady ? ITEM_NOT_OWNED : SERVICE_DISCONNECTED), params.purchaseToken);
    }
}
