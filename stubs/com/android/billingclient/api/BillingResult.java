// Stand-in for Google Play Billing's com.android.billingclient.api.BillingResult (the Play Billing
// client is not served by Maven Central); only the members the app calls.
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;
    /**
     * Always empty here, while the library carries the store's debug message and its builder can
     * set one.
     */
    private final String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }

    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            return result;
        }
    }
}
