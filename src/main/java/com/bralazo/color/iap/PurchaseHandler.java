/*
 * Routes Google Play purchase updates to unlocks in the app. onPurchasesUpdated picks a branch
 * from each purchased item's first product id. Each branch sets flags on the shared
 * AppDataManager, calls the abstract hooks a subclass fills in, then consumes or acknowledges the
 * purchase through the BillingClient held by the app's BillingManager. Price reporting runs on the
 * side: each branch starts an async details query and sends analytics only when it returns. So
 * analytics, and the subscription's onPurchaseRecorded call, arrive after the unlock, or never if
 * the query yields no details.
 */
package com.bralazo.color.iap;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

import app.util.AnalyticsEvents;

import billing.BillingManager;
import billing.IabDetail;
import billing.IabDetailsResponseListener;

import com.bralazo.color.AppDataManager;

/**
 * Subclasses supply the reactions to a purchase. This class keeps no state of its own and reads
 * the billing objects from AppDataManager on every call.
 */
public abstract class PurchaseHandler implements PurchasesUpdatedListener {

    public abstract void setStepsUnlocked(boolean unlocked);

    public abstract void onPicturesUnlocked();

    public abstract void onUserCancelled();

    // Called on purchase or subscribe
    public abstract void onPurchaseRecorded(String sku, double price, String localPrice, String tokenId);

    /**
     * Not cached, so each call uses whatever BillingManager AppDataManager holds at that moment.
     */
    private BillingManager getBillingClient() {
        return AppDataManager.getInstance().getBilling();
    }

    /**
     * Looks up the in-app product price and reports the purchase.
     */
    private void reportInappPrice(final String sku, final String tokenId) {

        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        getBillingClient().queryInAppDetails(skuList, new IabDetailsResponseListener() {
            @Override
            public void onDetailsResponse(BillingResult billingResult, List skuDetailsList) {
                // A null or empty result drops the analytics event without notice; the purchase
                // was already handled by the caller.
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    final IabDetail detail = (IabDetail) skuDetailsList.get(0);
                    final String price = detail.getPrice();
                    // Amounts come in micro-units, so dividing by one million gives the currency
                    // amount, e.g. 1990000 becomes 1.99.
                    double rawPrice = detail.getPriceAmountMicros() / 1000000.0;
                    AnalyticsEvents.trackPurchase(sku, price, rawPrice, tokenId);
                }
            }
        });
    }

    /**
     * Looks up the subscription price, reports the subscription and records the purchase.
     */
    private void reportSubscriptionPrice(final String sku, final String token) {
        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        // Same lookup against subscription details. Unlike the in-app path, this callback also
        // fires onPurchaseRecorded with the numeric and formatted price, so the subclass hears of
        // a subscription only once its details arrive.
        getBillingClient().querySubDetails(skuList, new IabDetailsResponseListener() {
            @Override
            public void onDetailsResponse(BillingResult billingResult, List skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    final IabDetail detail = (IabDetail) skuDetailsList.get(0);
                    final String price = detail.getPrice();
                    double rawPrice = detail.getPriceAmountMicros() / 1000000.0;
                    AnalyticsEvents.trackSubscribe(sku, price, rawPrice, token);
                    onPurchaseRecorded(sku, rawPrice, price, token);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Response code 0: OK, 1: user cancelled
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            // Each purchase is handled on its own, so a list of several items runs one branch per
            // item.
            for (Purchase purchase : purchases) {
                // Only purchased items grant content
                if (purchase.getPurchaseState() != 1) {
                    continue;
                }
                // Only the first product of a purchase is examined, and it alone decides the
                // branch.
                String sku = (String) purchase.getProducts().get(0);
                // The order id, not the purchase token, is what goes to analytics and
                // onPurchaseRecorded as the token.
                String tokenId = purchase.getOrderId();
                // Consumed products (pictures, steps, stars) can be bought again. Acknowledged
                // ones (infsteps, noads, subscriptions and unknown ids) stay owned by the account.
                if ("com.qybteck.color.by.number.paint.pictures".equalsIgnoreCase(sku)) {
                    reportInappPrice(sku, tokenId);
                    onPicturesUnlocked();
                    consumePurchase(purchase);
                } else if ("com.qybteck.color.by.number.paint.steps".equalsIgnoreCase(sku)) {
                    reportInappPrice(sku, tokenId);
                    setStepsUnlocked(false);
                    consumePurchase(purchase);
                } else if ("com.qybteck.color.by.number.paint.infsteps".equalsIgnoreCase(sku)) {
                    // The stored flag is set before setStepsUnlocked(true), so a hook that reads
                    // AppDataManager already sees unlimited steps.
                    AppDataManager.getInstance().setUnlimitedSteps(true);
                    reportInappPrice(sku, tokenId);
                    setStepsUnlocked(true);
                    acknowledgePurchase(purchase);
                } else if ("com.qybteck.color.by.number.paint.noads".equalsIgnoreCase(sku)) {
                    AppDataManager.getInstance().setRemoveAds(true);
                    reportInappPrice(sku, tokenId);
                    // Zero and empty strings are passed here, so the price for these items reaches
                    // only the analytics event from reportInappPrice.
                    onPurchaseRecorded(sku, 0, "", "");
                    acknowledgePurchase(purchase);
                } else if ("com.qybteck.color.by.number.paint.stars".equalsIgnoreCase(sku)) {
                    reportInappPrice(sku, tokenId);
                    onPurchaseRecorded(sku, 0, "", "");
                    consumePurchase(purchase);
                } else if ("com.qybteck.color.by.number.paint.week".equalsIgnoreCase(sku) ||
                        "com.qybteck.color.by.number.paint.month".equalsIgnoreCase(sku) ||
                        "com.qybteck.color.by.number.paint.year".equalsIgnoreCase(sku)) {
                    // Subscriptions are acknowledged and marked VIP before the async price lookup,
                    // so access does not wait on the details query.
                    acknowledgePurchase(purchase);
                    AppDataManager.getInstance().setVip(true);
                    reportSubscriptionPrice(sku, tokenId);
                } else {
                    reportInappPrice(sku, tokenId);
                    acknowledgePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == 1) {
            onUserCancelled();
        } else {
            // Any other response code, or OK with a null list, only logs.
            Log.d("IAP", "onPurchasesUpdated TransactionDetails is null");
        }
    }

    /**
     * The consume call runs in the background and its result is only logged, so a failed consume
     * is not retried here.
     */
    public void consumePurchase(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        getBillingClient().getBillingClient().consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                Log.d("IAB", "onConsumeResponse: "+ billingResult.getResponseCode());
            }
        });
    }

    /**
     * onPurchasesUpdated already passes only purchased items, so the state test matters for other
     * callers. The isAcknowledged test stops a redelivered purchase from being acknowledged twice.
     */
    public void acknowledgePurchase(Purchase purchase) {
        // Only purchased items that are not yet acknowledged
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            getBillingClient().getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d("IAB", "onAcknowledgePurchaseResponse: "+ billingResult.getResponseCode());
                }
            });
        }
    }
}
