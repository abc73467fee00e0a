// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (the Play Billing
// client is not served by Maven Central); only the members the app calls. No network and no store:
// it connects at once; a product query answers only the products a test registered with
// registerProduct (so screens show the code's fallback prices); nothing is owned but what a test
// paid for; a purchase flow ends unpaid (USER_CANCELED) unless a test called payNextPurchase()
// before it.
// Callbacks arrive on the main thread, as with the library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    private static final Map<String, ProductDetails> registeredProducts = new LinkedHashMap<>();
    /** Purchases made in this process (completed by a test) and not consumed, by product type. */
    private static final Map<Purchase, String> ownedPurchases = new LinkedHashMap<>();
    private static boolean payNext;
    private static int purchaseCount;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests: makes a product known to the store, so product queries answer it. */
    public static void registerProduct(String productId, String productType, String formattedPrice,
                                       long priceAmountMicros, String priceCurrencyCode) {
        registeredProducts.put(productId,
                new ProductDetails(productId, productType, formattedPrice, priceAmountMicros, priceCurrencyCode));
    }

    /**
     * For tests: the user pays in the next purchase flow, so the listener gets OK with a PURCHASED
     * purchase instead of USER_CANCELED.
     */
    public static void payNextPurchase() {
        payNext = true;
    }

    /** For tests: forgets registered products, purchases and a pending payment. */
    public static void reset() {
        registeredProducts.clear();
        ownedPurchases.clear();
        payNext = false;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * The connection never fails or drops, so onBillingServiceDisconnected is never called, unlike
     * the library.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every feature reports OK here, while the library answers per feature and can report
     * FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    /**
     * No purchase screen is shown and the activity is ignored; the outcome is only posted to the
     * listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (!payNext) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        payNext = false;
        purchaseCount++;
        Purchase purchase;
        try {
            purchase = new Purchase("{\"orderId\":\"GPA.0000-" + purchaseCount + "\",\"productIds\":[\""
                    + params.getProductId() + "\"],\"purchaseToken\":\"token-" + purchaseCount
                    + "\",\"purchaseState\":0,\"acknowledged\":false}", "");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        ownedPurchases.put(purchase, params.getProductType());
        final List<Purchase> purchases = new ArrayList<>(Collections.singletonList(purchase));
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = registeredProducts.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * Always answers an empty list, even for registered products, while the library answers known
     * SKUs.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK),
                new ArrayList<SkuDetails>()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        for (Map.Entry<Purchase, String> owned : ownedPurchases.entrySet()) {
            if (owned.getValue().equals(params.productType)) {
                found.add(owned.getKey());
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * Answers OK even for a token that is not owned, where the library reports an error.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        ownedPurchases.keySet().removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        mainHandler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : ownedPurchases.keySet()) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.setAcknowledged();
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; no purchase in this client is ever pending.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a missing listener, while the library's build throws when no purchases-updated
         * listener is set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
