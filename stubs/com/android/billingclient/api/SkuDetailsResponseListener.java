// Stand-in for Google Play Billing's com.android.billingclient.api.SkuDetailsResponseListener (the Play Billing client
// is not served by Maven Central).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
