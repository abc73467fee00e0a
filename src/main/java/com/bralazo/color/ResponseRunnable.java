/*
 * Runs on the UI thread after a purchase query and decides what happens to the tapped picture,
 * using the activity and position held by its SubscriptionCallback.
 */
package com.bralazo.color;

import android.os.Looper;
import android.text.TextUtils;

import com.bralazo.color.bean.ItemInfo;

import app.util.RatingHelper;

import debug.DebugLog;

class ResponseRunnable implements Runnable {
    final SubscriptionCallback subscriptionCallback;
    final boolean subscribed;

    ResponseRunnable(SubscriptionCallback callback, boolean isSubscribed) {
        this.subscriptionCallback = callback;
        this.subscribed = isSubscribed;
    }

    @Override
    public void run() {
        // Owning the theme opens the picture directly on the paid screen.
        if (subscribed) {
            subscriptionCallback.activity.openSvgPaid((ItemInfo) subscriptionCallback.activity.theme.getList().get(subscriptionCallback.index));
            return;
        }

        if (AppDataManager.getInstance().isPremium()) {
            subscriptionCallback.activity.openSvgFree((ItemInfo) subscriptionCallback.activity.theme.getList().get(subscriptionCallback.index));
        } else if (RatingHelper.hasEnoughStars()) {
            RatingHelper.spendStars(20);
            subscriptionCallback.activity.saveUnlock((ItemInfo) subscriptionCallback.activity.theme.getList().get(subscriptionCallback.index));
            subscriptionCallback.activity.openSvgPaid((ItemInfo) subscriptionCallback.activity.theme.getList().get(subscriptionCallback.index));
        } else {
            boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
            DebugLog.log("is Main thread: " + isMainThread);
            subscriptionCallback.activity.pendingRequest = subscriptionCallback.activity.itemActionHelper.buildPreviewDialog(
                    (ItemInfo) subscriptionCallback.activity.theme.getList().get(subscriptionCallback.index),
                    AppDataManager.getInstance().isPremium(),
                    TextUtils.isEmpty(subscriptionCallback.activity.theme.ProductId),
                    new PurchaseFlowListener(this)
            );
        }
    }
}
