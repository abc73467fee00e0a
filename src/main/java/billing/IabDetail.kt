/*
 * Common price accessors; detail exposes the wrapped billing library object.
 */
package billing

/**
 * Price of a product, over ProductDetails or SkuDetails.
 */
interface IabDetail {
    val priceCurrencyCode: String

    val price: String

    val priceAmountMicros: Long

    val detail: Any
}
