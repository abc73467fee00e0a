// Stand-in for Google Play Billing's com.android.billingclient.api.AcknowledgePurchaseResponseListener (the Play Billing client
// is not served by Maven Central).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
