/* Stand-in for the Google Play Billing client: it answers from a local catalogue instead of the Play Store. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
