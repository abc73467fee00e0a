// Stand-in for Google Play Billing's com.android.billingclient.api.ConsumeResponseListener (the Play Billing client
// is not served by Maven Central).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
