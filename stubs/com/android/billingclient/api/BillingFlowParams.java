// Stand-in for Google Play Billing's com.android.billingclient.api.BillingFlowParams (the Play
// Billing client is not served by Maven Central); only the members the app calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;
    final SkuDetails skuDetails;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList, SkuDetails skuDetails) {
        this.productDetailsParamsList = productDetailsParamsList;
        this.skuDetails = skuDetails;
    }

    /** Product id of the item this flow buys. */
    String getProductId() {
        if (skuDetails != null) {
            return skuDetails.getSku();
        }
        // Only the first product of the list is bought, and an empty list gives a null id.
        return productDetailsParamsList.isEmpty() ? null
                : productDetailsParamsList.get(0).productDetails.getProductId();
    }

    /** Product type ("inapp" or "subs") of the item this flow buys. */
    String getProductType() {
        if (skuDetails != null) {
            return skuDetails.getType();
        }
        return productDetailsParamsList.isEmpty() ? null
                : productDetailsParamsList.get(0).productDetails.getProductType();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        private SkuDetails skuDetails;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * Builds with no checks, while the library's build throws when neither product details nor
         * SKU details were given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(productDetailsParamsList, skuDetails);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;
        /**
         * Kept but never read, so the chosen subscription offer has no effect here, unlike the
         * library.
         */
        final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }
}
