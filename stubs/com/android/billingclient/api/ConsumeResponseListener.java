/* Stand-in for the Google Play Billing client: it answers from a local catalogue instead of the Play Store. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
