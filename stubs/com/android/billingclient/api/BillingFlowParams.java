/* Stand-in for the Google Play Billing client: it answers from a local catalogue instead of the Play Store. */
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams m_params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            m_params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return m_params;
        }
    }
}
