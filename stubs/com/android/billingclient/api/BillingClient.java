/* Stand-in for the Google Play Billing client: it answers from a local catalogue instead of the Play Store. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every answer is posted to the main looper, never given inside the call. The catalogue is empty
 * until a test adds products, and billing flows answer unpaid unless a test lets the next one pay.
 * Purchases are owned by the client whose flow paid for them.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> s_catalogue = new LinkedHashMap<String, SkuDetails>();
    private static boolean s_nextFlowPays;

    private final Context m_context;
    private final PurchasesUpdatedListener m_listener;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private final List<Purchase> m_owned = new ArrayList<Purchase>();
    private boolean m_ready;

    /** A test's call: puts a product in the catalogue. */
    public static synchronized void addProduct(String sku, String type, String title, String price, String currencyCode, long priceAmountMicros) {
        s_catalogue.put(sku, new SkuDetails(sku, type, title, price, currencyCode, priceAmountMicros));
    }

    /** A test's call: the next billing flow pays instead of being cancelled. */
    public static synchronized void letNextFlowPay() {
        s_nextFlowPays = true;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        m_context = context;
        m_listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context m_context;
        private PurchasesUpdatedListener m_listener;

        private Builder(Context context) {
            m_context = context;
        }

        /**
         * This does nothing here, and build also accepts a missing listener, whereas Play
         * Billing's build throws IllegalArgumentException when pending purchases are not enabled
         * or no listener is set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            m_listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(m_context, m_listener);
        }
    }

    /**
     * The connection always reports OK and never calls onBillingServiceDisconnected, whereas Play
     * Billing can fail to connect or lose the service later.
     */
    public void startConnection(final BillingClientStateListener listener) {
        m_mainHandler.post(new Runnable() {
            public void run() {
                m_ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        m_ready = false;
    }

    public boolean isReady() {
        return m_ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                SkuDetails details = s_catalogue.get(sku);
                if (details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        final int response = isOnline() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE;
        m_mainHandler.post(new Runnable() {
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(response), (response == BillingResponseCode.OK) ? found : null);
            }
        });
    }

    /**
     * No purchase screen opens and the activity is ignored: the outcome is chosen here and posted
     * to the listener later, and the returned result is always OK, whereas Play Billing returns an
     * error when the flow cannot start.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int response = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (s_nextFlowPays) {
                s_nextFlowPays = false;
                if (find(params.skuDetails.getSku()) != null) {
                    response = BillingResponseCode.ITEM_ALREADY_OWNED;
                } else {
                    Purchase purchase = new Purchase(params.skuDetails, UUID.randomUUID().toString());
                    m_owned.add(purchase);
                    response = BillingResponseCode.OK;
                    purchases = Collections.singletonList(purchase);
                }
            }
        }
        final BillingResult result = new BillingResult(response);
        final List<Purchase> answer = purchases;
        m_mainHandler.post(new Runnable() {
            public void run() {
                m_listener.onPurchasesUpdated(result, answer);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * This lists only the purchases this client instance made, so a new client starts with none,
     * whereas Play Billing returns the account's purchases.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<Purchase>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : m_owned) {
                if (purchase.skuDetails.getType().equals(skuType)) {
                    found.add(purchase);
                }
            }
        }
        m_mainHandler.post(new Runnable() {
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        synchronized (BillingClient.class) {
            Purchase purchase = findToken(params.purchaseToken);
            m_owned.remove(purchase);
            result = new BillingResult((purchase != null) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        }
        m_mainHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        synchronized (BillingClient.class) {
            Purchase purchase = findToken(params.purchaseToken);
            if (purchase != null) {
                purchase.acknowledged = true;
            }
            result = new BillingResult((purchase != null) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        }
        m_mainHandler.post(new Runnable() {
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private Purchase find(String sku) {
        for (Purchase purchase : m_owned) {
            if (purchase.getSkus().contains(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private Purchase findToken(String purchaseToken) {
        for (Purchase purchase : m_owned) {
            if (purchase.purchaseToken.equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
