/*
 * Handles the two buttons of the preview dialog that ResponseRunnable builds, reaching the
 * activity through the runnable's callback: accept buys the theme's product and decline opens the
 * subscription screen.
 */
package com.bralazo.color;

import android.content.Intent;
import android.text.TextUtils;

import app.util.FunItemClickHelper;

/**
 * 处理动作回调
 *
 */
class PurchaseFlowListener implements FunItemClickHelper.ItemClickCallback {
    final ResponseRunnable responseRunnable;

    PurchaseFlowListener(ResponseRunnable runnable) {
        this.responseRunnable = runnable;
    }

    @Override
    public void onAccept() {
        // A theme with no product id has nothing to buy, so accept does nothing.
        if (TextUtils.isEmpty(responseRunnable.subscriptionCallback.activity.theme.ProductId)) {
            return;
        }

        responseRunnable.subscriptionCallback.activity.purchaseFeaturedProduct();
    }

    @Override
    public void onDecline() {
        // Premium users are not sent to the subscription screen.
        if (AppDataManager.getInstance().isPremium()) {
            return;
        }

        Intent intent = new Intent(responseRunnable.subscriptionCallback.activity, com.bralazo.color.SubActivity.class);
        responseRunnable.subscriptionCallback.activity.startActivity(intent);
    }
}
