/*
 * Adapts a ProductDetails object to the IabDetail interface that BillingManager works with. When
 * productType is "inapp", the price fields come from the one-time offer; otherwise they come from
 * the first paid pricing phase of the first subscription offer. A missing value becomes "" or 0L.
 * detail returns the wrapped ProductDetails, which launchBillingFlow checks to choose the
 * ProductDetails flow.
 */
package billing

import com.android.billingclient.api.ProductDetails

class ProductIabDetail(private val productDetails: ProductDetails) : IabDetail {
    val description: String get() = productDetails.description

    val name: String get() = productDetails.name

    val productId: String get() = productDetails.productId

    val productType: String get() = productDetails.productType

    val title: String get() = productDetails.title

    // First pricing phase of the first subscription offer that is not free
    private val paidPricingPhase: ProductDetails.PricingPhase?
        get() {
            // Null when there are no subscription offers or every phase is priced at 0. For
            // example, phases of 0 and 4990000 micros give the second phase.
            return productDetails.subscriptionOfferDetails?.get(0)?.let {
                (it as ProductDetails.SubscriptionOfferDetails)
                    .pricingPhases?.run {
                        pricingPhaseList.find {
                            it.priceAmountMicros > 0
                        }
                    }
            }
        }

    override val priceCurrencyCode: String
        get() {
            if (isInApp) {
                return productDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
            }
            return paidPricingPhase?.priceCurrencyCode ?: ""
        }

    override val price: String
        get() {
            if (isInApp) {
                return productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
            }
            return paidPricingPhase?.formattedPrice ?: ""
        }

    override val priceAmountMicros: Long
        get() {
            if (isInApp) {
                return productDetails.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
            }
            return paidPricingPhase?.priceAmountMicros ?: 0L
        }

    override val detail: Any
        get() = productDetails

    /**
     * Matches the "inapp" type string that BillingManager uses in its queries; every other type is
     * priced from paidPricingPhase.
     */
    val isInApp: Boolean
        get() = "inapp".equals(productType)

    override fun toString(): String {
        return "ProductIabDetail(productDetails=$productDetails, description='$description', name='$name', productId='$productId', productType='$productType', title='$title', price='$price', priceAmountMicros=$priceAmountMicros, priceCurrencyCode='$priceCurrencyCode', detail=$detail)"
    }


}
