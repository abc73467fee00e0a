/*
 * A single callback that carries the billing result together with the wrapped details it found.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Answer of a product details query, delivered on the main thread.
 */
public interface IabDetailsResponseListener {
    void onDetailsResponse(BillingResult billingResult, List<IabDetail> iabDetails);
}
