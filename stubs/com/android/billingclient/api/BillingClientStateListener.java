// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClientStateListener (the Play Billing client
// is not served by Maven Central).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
