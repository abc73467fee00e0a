/*
 * Adapts a SkuDetails object to IabDetail by reading each field straight from it, with name always
 * "". detail returns the SkuDetails itself, so BillingManager.launchBillingFlow builds the
 * SkuDetails purchase flow for it.
 */
package billing

import com.android.billingclient.api.SkuDetails

class SkuIabDetail(private val skuDetails: SkuDetails) : IabDetail {
    val description: String get() = skuDetails.description

    val name: String get() = ""

    /**
     * The sku serves as the product id, matching the ids passed to the SkuDetails queries.
     */
    val productId: String get() = skuDetails.sku

    val productType: String get() = skuDetails.type

    val title: String get() = skuDetails.title

    override val priceCurrencyCode: String
        get() = skuDetails.priceCurrencyCode

    override val price: String
        get() = skuDetails.price

    override val priceAmountMicros: Long
        get() = skuDetails.priceAmountMicros

    override val detail: Any
        get() = skuDetails

    override fun toString(): String {
        return "SkuIabDetail(skuDetails=$skuDetails, description='$description', name='$name', productId='$productId', productType='$productType', title='$title', price='$price', priceAmountMicros=$priceAmountMicros, priceCurrencyCode='$priceCurrencyCode', detail=$detail)"
    }
}
