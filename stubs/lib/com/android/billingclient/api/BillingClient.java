// Stand-in for Google Play Billing's BillingClient (the Play Store's billing service cannot run here): a plain stand-in store: it connects, holds no purchase, describes asked products by id only, and ends every purchase flow unpaid (USER_CANCELED). Test hook: the package-private statics `purchases` (what the store holds as bought) and `payFlows` (flows end PURCHASED) can only be reached by test code placed in this package; main code has no way to set paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** Test hook (package-private): the purchases the store holds. Empty unless a test adds one (new Purchase(sku, type, 1)). */
    static final List<Purchase> purchases = new ArrayList<>();
    /** Test hook (package-private): when a test sets it, a purchase flow ends with a new PURCHASED purchase. */
    static boolean payFlows;

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int FEATURE_NOT_SUPPORTED = -2;
    private static final int ITEM_ALREADY_OWNED = 7;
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

    /** The held purchases of this type ("inapp" or "subs"). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(new BillingResult(SERVICE_DISCONNECTED), null);
        }
        List<Purchase> held = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getSkuType().equals(skuType)) {
                held.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(OK), held);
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

    /**
     * Opens the (stand-in) payment sheet; its outcome reaches the PurchasesUpdatedListener on the
     * main looper: ITEM_ALREADY_OWNED when the store holds the product, otherwise USER_CANCELED
     * (nothing is paid) unless a test set payFlows.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return new BillingResult(SERVICE_DISCONNECTED);
        }
        SkuDetails product = params.skuDetails;
        final int code;
        final List<Purchase> bought;
        if (heldPurchase(product.getSku()) != null) {
            code = ITEM_ALREADY_OWNED;
            bought = null;
        } else if (payFlows) {
            Purchase purchase = new Purchase(product.getSku(), product.getType(), 1);
            purchases.add(purchase);
            code = OK;
            bought = Collections.singletonList(purchase);
        } else {
            code = USER_CANCELED;
            bought = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(new BillingResult(code), bought);
            }
        });
        return new BillingResult(OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!mReady) {
            listener.onAcknowledgePurchaseResponse(new BillingResult(SERVICE_DISCONNECTED));
            return;
        }
        Purchase purchase = purchaseWithToken(params.purchaseToken);
        if (purchase == null) {
            listener.onAcknowledgePurchaseResponse(new BillingResult(ITEM_NOT_OWNED));
            return;
        }
        purchase.setAcknowledged();
        listener.onAcknowledgePurchaseResponse(new BillingResult(OK));
    }

    /** Uses the purchase up: the store no longer holds it. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (!mReady) {
            listener.onConsumeResponse(new BillingResult(SERVICE_DISCONNECTED), params.purchaseToken);
            return;
        }
        Purchase purchase = purchaseWithToken(params.purchaseToken);
        if (purchase == null) {
            listener.onConsumeResponse(new BillingResult(ITEM_NOT_OWNED), params.purchaseToken);
            return;
        }
        purchases.remove(purchase);
        listener.onConsumeResponse(new BillingResult(OK), params.purchaseToken);
    }

    private static Purchase heldPurchase(String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase purchaseWithToken(String token) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }
}
