/* Stand-in for the Google Play Billing client: it answers from a local catalogue instead of the Play Store. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A purchase of one product, made by a paid billing flow. */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final SkuDetails skuDetails;
    final String purchaseToken;
    boolean acknowledged;

    Purchase(SkuDetails skuDetails, String purchaseToken) {
        this.skuDetails = skuDetails;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getSkus() { return Collections.singletonList(skuDetails.getSku()); }

    /**
     * This is always PURCHASED here, whereas Play purchases can also be PENDING.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }

    public String getPurchaseToken() { return purchaseToken; }

    public boolean isAcknowledged() { return acknowledged; }
}
