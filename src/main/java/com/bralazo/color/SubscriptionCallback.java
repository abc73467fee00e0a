/*
 * Carries the activity and the tapped position into a purchase query and hands the result to a
 * ResponseRunnable.
 */
package com.bralazo.color;

import billing.PurchaseCallback;

import debug.DebugLog;

class SubscriptionCallback implements PurchaseCallback {
    final FeaturedContentActivity activity;
    final int index;

    SubscriptionCallback(FeaturedContentActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onResult(boolean isAccess2Album) {

        DebugLog.log("onSubscribedOrPurchaseResponse: " + isAccess2Album + ", ProductId: " + activity.theme.ProductId);

        // runOnUiThread moves the UI work to the main thread, whichever thread delivers the
        // result.
        activity.runOnUiThread(new ResponseRunnable(this, isAccess2Album));
    }
}
