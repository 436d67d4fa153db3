/*
 * Bridges the game's store interface to the Play Billing library. The constructor builds a
 * BillingClient only when the app meta-data holds a store key, and the setup callback flips the
 * availability flags. The first product-info request starts a two-step catalogue query: in-app
 * products first, then the "vipclub" subscription. Each step drains its own queue of pending
 * requests, and the final step also loads owned purchases. Purchase results come back through
 * onPurchasesUpdated, which reports events to the activity and then consumes coin packs or
 * acknowledges other products. Lifecycle hooks and a connectivity receiver reconnect the client
 * and retry a failed catalogue query.
 */
package com.dorrelio.mahjong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorrelio.grumpy.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PurchasesUpdatedListener because the constructor registers this object with
 * setListener, so every billing-flow result arrives in onPurchasesUpdated.
 */
public class AndroidStoreGoogle extends AndroidStore implements PurchasesUpdatedListener
{

	private static final String TAG = "Grumpy.Google";
	/**
	 * Static prefix for every store SKU, built as base + "." + product name, for example
	 * "com.testing.coinpack1". The constructor replaces it with the package name only when the
	 * meta-data key is present.
	 */
	private static String m_skuBase = "com.testing";
	/**
	 * Catalogue of product names. Every entry except "vipclub" is queried as an in-app product,
	 * "vipclub" alone is queried as a subscription, and names starting with "coinpack" are
	 * consumed after purchase so they can be bought again.
	 */
	private static final String[] m_productName =
		{
			"removeads",

			"coinpack1",
			"coinpack2",
			"coinpack3",
			"coinpack4",

			"doublerewards",

			"vipclub"
		};

    /**
     * Catalogue query phases. The normal path is IDLE, then QUERYING_INAPPS, then QUERYING_SUBS,
     * then COMPLETED. Any non-OK response moves to ERROR, from which only updateConnectivityStatus
     * restarts the query.
     */
    private enum InventoryRefreshState
    {
        IDLE,
        QUERYING_INAPPS,
        QUERYING_SUBS,
        COMPLETED,
        ERROR
    }

	private MainActivity m_activity = null;

    /**
     * Becomes true once the setup callback has run, whether or not setup succeeded. It therefore
     * signals that setup finished, not that billing works.
     */
    private volatile boolean m_iabInitialized = false;
    /**
     * True only after a setup response of OK. Every store operation checks it before touching the
     * client.
     */
    private volatile boolean m_iabAvailable = false;
    /**
     * Set when the billing service disconnects. It lets onStart decide to reconnect, and lets the
     * setup callback know it must re-query purchases after a reconnect.
     */
    private volatile boolean m_iabDisconnected = false;
	private BillingClient m_billingClient = null;

    private volatile InventoryRefreshState m_iabInventoryRefreshState = InventoryRefreshState.IDLE;

    /**
     * Two queues of full SKUs waiting for a product-info answer: index 0 holds in-app products and
     * index 1 holds the subscription. They are drained by executeProductInfoRequests once the
     * matching catalogue phase has returned.
     */
    private List<String>[] m_productInfoRequestList = new ArrayList[2];
	/**
	 * Catalogue details keyed by full SKU (prefix included). It is filled only by the SKU-details
	 * listener, and every price, name and purchase lookup reads from it.
	 */
	private Map<String, SkuDetails> m_skuDetailsMap = new HashMap<String, SkuDetails>();
    /**
     * Purchase tokens keyed by the short product name, without the prefix. Only onPurchasesUpdated
     * fills it, so restored purchases never appear here.
     */
    private Map<String, String> m_lastPurchaseTokenMap = new HashMap<String, String>();

	private String m_base64EncodedPublicKey = null;

	private boolean m_isNetworkConnected;
	private ConnectivityActionReceiver m_networkStatusReceiver;

	public AndroidStoreGoogle(MainActivity initActivity)
	{
		super(initActivity);

		m_activity = initActivity;

		m_productInfoRequestList[0] = new ArrayList<String>();
		m_productInfoRequestList[1] = new ArrayList<String>();

		// Any failure leaves storeKey null, including an absent meta-data bundle whose getString
		// call would throw. In that case the client is never built and billing stays disabled.
		String storeKey = null;
		try
		{
			storeKey = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("dgkey2");
		}
		catch (Exception ex)
		{
		}

		// Without the key, m_billingClient stays null. isEnabled then returns false and every
		// store call takes its "not available" branch.
		if (storeKey != null)
		{
            // From here on, all SKUs are prefixed with the app's package name instead of the
            // default base.
            m_skuBase = m_activity.getPackageName();

            Log.v(TAG, "Initialize purchases with package name: " + m_skuBase);
            try
            {
                // initialize in-app billing helper
                m_billingClient = BillingClient.newBuilder(m_activity).enablePendingPurchases().setListener(this).build();
                // Connection setup is asynchronous. The result arrives in
                // m_billingClientStateListener, which sets m_iabAvailable and m_iabInitialized.
                m_billingClient.startConnection(m_billingClientStateListener);
            }
			catch (Throwable ex)
			{
				Log.e(TAG, "error while initializing purchases: " + ex.toString(), ex);
			}
		}
    }

	@Override
	public boolean isInitialized()
	{
		return m_iabInitialized;
	}

	@Override
	public Integer needProductInfoBeforePurchase()
	{
		return 0;
	}

	@Override
	public boolean requestStoreProductInfo(String productId)
	{
        // Requests are accepted only after a successful billing setup. Otherwise false is returned
        // and nothing is queued.
        if (m_iabAvailable && (m_activity != null) && (m_billingClient != null))
        {
            synchronized (this)
            {
				try
				{
                    String curSku = m_skuBase + "." + productId;
                    // "vipclub" is the only product routed to the subscription queue; every other
                    // id goes to queue 0, matching how beginInventoryQuery splits the catalogue.
                    int requestType = 0;
                    if (productId.equals("vipclub"))
                    {
                        requestType = 1;
                    }
                    Log.d(TAG, "requestInAppPurchaseInfo: " + curSku);

                    // The SKU is queued first, and what happens next depends on the phase. For
                    // example, "coinpack2" becomes "com.testing.coinpack2" in queue 0. If the
                    // catalogue is COMPLETED, the queue is answered at once. If it is IDLE, the
                    // first query starts, and the queue is answered when the in-app phase returns.
                    m_productInfoRequestList[requestType].add(curSku);

                    // During QUERYING_INAPPS or QUERYING_SUBS the SKU simply waits in its queue
                    // for the listener to drain it. In ERROR it also waits, until a connectivity
                    // change restarts the query.
                    if (m_iabInventoryRefreshState == InventoryRefreshState.COMPLETED)
                    {
                        executeProductInfoRequests(requestType);
                    }
                    else if (m_iabInventoryRefreshState == InventoryRefreshState.IDLE)
                    {
                        beginInventoryQuery();
                    }

                    // True means the request was queued, not that data is available. Answers
                    // arrive later as "iapDataReceived" or "iapDataError" events.
                    return true;
				}
				catch (Throwable ex)
				{
					Log.e(TAG, "error in requestStoreProductInfo: " + ex.toString(), ex);
				}
            }
        }
        else
        {
            Log.v(TAG, "purchasing is not available");

            return false;
        }

		return false;
	}

	@Override
	public boolean purchaseStoreProduct(final String productId)
	{
        if (m_iabAvailable && (m_activity != null) && (m_billingClient != null))
        {
            synchronized (this)
            {
				try
				{
                    final String curSku = m_skuBase + "." + productId;

                    // Details exist only after the catalogue query has stored them. Before that
                    // the lookup is null and the purchase is refused with false.
                    final SkuDetails skuDet = m_skuDetailsMap.get(curSku);

                    if (skuDet != null)
                    {
                        // The billing flow is launched from the UI thread. The outcome is not
                        // returned here; it arrives later in onPurchasesUpdated.
                        m_activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                Log.v(TAG, "begin purchase request for " + curSku);

                                try
                                {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDet).build();
                                    m_billingClient.launchBillingFlow(m_activity, flowParams);
                                }
								catch (Throwable ex)
								{
									Log.e(TAG, "error launching purchase flow: " + ex.toString(), ex);
									// A launch failure has no later billing callback, so it is
									// reported to the game directly as a failed purchase.
									m_activity.enqueueUserEvent("iapPurchaseFailed", "");
								}
                            }
                        });

                        // True means the flow was posted to the UI thread, not that the purchase
                        // succeeded.
                        return true;
                    }

					Log.e(TAG, "cannot purchase, product not found: " + productId);
					return false;
				}
				catch (Throwable ex)
				{
					Log.e(TAG, "error in purchaseStoreProduct: " + ex.toString(), ex);
				}
            }
        }
        else
        {
            Log.v(TAG, "purchasing is not available");

            return false;
        }

		return false;
    }

	@Override
	public boolean subscribeToStoreProduct(final String productId)
	{
        if (m_iabAvailable && (m_activity != null) && (m_billingClient != null))
        {
            synchronized (this)
            {
				try
				{
                    final String curSku = m_skuBase + "." + productId;

                    // Same path as purchaseStoreProduct. The product type is carried by the
                    // SkuDetails that the subscription query loaded, so the same flow parameters
                    // work for "vipclub".
                    final SkuDetails skuDet = m_skuDetailsMap.get(curSku);

                    if (skuDet != null)
                    {
                        m_activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                Log.v(TAG, "begin subscription request for " + curSku);

                                try
                                {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDet).build();
                                    m_billingClient.launchBillingFlow(m_activity, flowParams);
                                }
								catch (Throwable ex)
								{
									Log.e(TAG, "error launching subscription flow: " + ex.toString(), ex);
									m_activity.enqueueUserEvent("iapPurchaseFailed", "");
								}
                            }
                        });

                        return true;
                    }

					Log.e(TAG, "cannot subscribe, product not found: " + productId);
					return false;
				}
				catch (Throwable ex)
				{
					Log.e(TAG, "error in subscribeToStoreProduct: " + ex.toString(), ex);
				}
            }
        }
        else
        {
            Log.v(TAG, "purchasing is not available");

            return false;
        }

		return false;
    }

	@Override
	public boolean areSubscriptionsSupported()
	{
		return true;
	}
	
	@Override
	public String getStoreProductPrice(String productId)
	{
        try
        {
            synchronized (this)
            {
                String curSku = m_skuBase + "." + productId;

                SkuDetails skuDet = m_skuDetailsMap.get(curSku);
                if (skuDet != null)
                {
                    // getPrice returns the store's formatted price string, which is preferred over
                    // the fallback table whenever catalogue data is loaded.
                    return skuDet.getPrice();
                }
                else
                {
                    Log.d(TAG, "unknown sku: " + productId);

                    // With no catalogue data, known product ids get a fixed display price. A null
                    // or unknown id falls through to "N/A".
                    if (productId != null)
                    {
                        /* fall back to internal defaults */

                        if (productId.equals("removeads"))
                        {
                            return "$1.99";
                        }
                        else if (productId.equals("coinpack1"))
                        {
                            return "$1.99";
                        }
                        else if (productId.equals("coinpack2"))
                        {
                            return "$4.99";
                        }
                        else if (productId.equals("coinpack3"))
                        {
                            return "$9.99";
                        }
                        else if (productId.equals("coinpack4"))
                        {
                            return "$19.99";
                        }
                        else if (productId.equals("doublerewards"))
                        {
                            return "$4.99";
                        }
                        else if (productId.equals("vipclub"))
                        {
                            return "$3.99";
                        }
                    }
                }
            }
        }
        catch (Throwable ex)
        {
            Log.e(TAG, "error in getStoreProductPrice: " + ex.toString(), ex);
        }

		return "N/A";
	}
	
	@Override
	public String getStoreProductName(String productId)
	{
        try
        {
            synchronized (this)
            {
                String curSku = m_skuBase + "." + productId;

                SkuDetails skuDet = m_skuDetailsMap.get(curSku);
                if (skuDet != null)
                {
                    return skuDet.getTitle();
                }
            }
        }
        catch (Throwable ex)
        {
            Log.e(TAG, "error in getStoreProductName: " + ex.toString(), ex);
        }

		return "-";
	}
		
	@Override
	public String getStoreProductCategory(String productId)
	{
        try
        {
            synchronized (this)
            {
                String curSku = m_skuBase + "." + productId;

                SkuDetails skuDet = m_skuDetailsMap.get(curSku);
                if (skuDet != null)
                {
                    // Returns the billing library's SKU type string for the product. Without
                    // details, "-" is returned.
                    return skuDet.getType();
                }
            }
        }
        catch (Throwable ex)
        {
            Log.e(TAG, "error in getStoreProductCategory: " + ex.toString(), ex);
        }

		return "-";
	}

	@Override
	public String getStoreProductPriceCurrencyCode(String productId)
	{
        try
        {
            synchronized (this)
            {
                String curSku = m_skuBase + "." + productId;

                SkuDetails skuDet = m_skuDetailsMap.get(curSku);
                if (skuDet != null)
                {
                    return skuDet.getPriceCurrencyCode();
                }
            }
        }
        catch (Throwable ex)
        {
            Log.e(TAG, "error in getStoreProductPriceCurrencyCode: " + ex.toString(), ex);
        }

		// "USD" is the default when no catalogue details are loaded for the product.
		return "USD";
	}

	@Override
	public int getStoreProductPriceAmountMicros(String productId)
	{
        try
        {
            synchronized (this)
            {
                String curSku = m_skuBase + "." + productId;

                SkuDetails skuDet = m_skuDetailsMap.get(curSku);
                if (skuDet != null)
                {
                    // The library reports prices in micros, one millionth of a currency unit, so
                    // 0.99 arrives as 990000. The long value is cast to the int this interface
                    // returns.
                    return (int) skuDet.getPriceAmountMicros();
                }
            }
        }
        catch (Throwable ex)
        {
            Log.e(TAG, "error in getStoreProductPriceAmountMicros: " + ex.toString(), ex);
        }

		// Fixed value returned whenever details are missing or the lookup throws.
		return 1990000;
	}

	@Override
	public String getLastPurchaseToken(String productId)
	{
		String purchaseToken = null;

		try
		{
			// The key is the short product name, such as "coinpack1", matching how
			// onPurchasesUpdated stores tokens. An unknown name logs an error and yields null.
			if (m_lastPurchaseTokenMap.containsKey(productId))
			{
				purchaseToken = m_lastPurchaseTokenMap.get(productId);
			}
			else
			{
				Log.e(TAG, "purchase token not found for sku: " + productId);
			}
		}
		catch (Throwable ex)
		{
			Log.e(TAG, "error in getLastPurchaseToken: " + ex.toString(), ex);
		}

		return purchaseToken;
	}

    @Override
    public boolean isEnabled()
    {
        // True only once setup succeeded and before onDestroy clears the client.
        return ((m_iabAvailable == true) && (m_billingClient != null));
    }

	@Override
    public void onPause()
    {
    }

	@Override
    public void onResume()
    {
    }
	
    @Override
	public void onDestroy()
	{
		// Reads the field once into a local, so the same instance is ended and then cleared.
		BillingClient client = m_billingClient;
		if (client != null)
		{
			try
			{
				client.endConnection();
			}
			catch (Throwable ex)
			{
				Log.e(TAG, "error disconnecting from Google in-app billing: " + ex.toString(), ex);
			}

			// Clearing the client makes every later store call fail its guard instead of using a
			// closed connection.
			m_billingClient = null;
		}

		m_activity = null;
	}

	@Override
    public void onStart()
	{
		if (m_activity != null)
		{
			// A fresh receiver is registered on each start. onStop unregisters it and clears the
			// field, so each start is paired with one stop.
			m_networkStatusReceiver = new ConnectivityActionReceiver();
			try
			{
				m_activity.registerReceiver(m_networkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
			catch (Throwable ex)
			{
				Log.e(TAG, "error registering receiver: " + ex.toString(), ex);
			}
		}

        // restore purchases only once billing is set up and the inventory has been loaded
        synchronized (this)
        {
            // Owned purchases are re-checked only after a successful setup and a finished
            // catalogue. Before that, the listener's COMPLETED branch runs the purchase query
            // itself.
            if ((m_iabAvailable) && (m_billingClient != null) && (m_iabInitialized == true) && (m_iabInventoryRefreshState == InventoryRefreshState.COMPLETED))
            {
                // if already connected just run the verify query without delay
                if (m_billingClient.isReady())
                {
                    queryPurchases();
                }
                else
                {
                    try
                    {
                        // A reconnect is attempted only after the service reported a disconnect.
                        // The setup callback then clears the flag and re-queries purchases.
                        if (m_iabDisconnected == true)
                        {
                            Log.v(TAG, "Reconnect to Google in-app billing");
                            m_billingClient.startConnection(m_billingClientStateListener);
                        }
                    }
					catch (Throwable ex)
					{
						Log.e(TAG, "error reconnecting to Google in-app billing: " + ex.toString(), ex);
					}
                }
            }
        }
    }

	@Override
    public void onStop()
	{
		// The receiver is unregistered and cleared only while the activity is still present. After
		// onDestroy, the field keeps its value.
		if (m_networkStatusReceiver != null)
		{
			if (m_activity != null)
			{
				try
				{
					m_activity.unregisterReceiver(m_networkStatusReceiver);
				}
				catch (Throwable ex)
				{
					Log.e(TAG, "error unregistering receiver: " + ex.toString(), ex);
				}
				m_networkStatusReceiver = null;
			}
		}
    }

	@Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Purchase results come through the billing client listener rather than activity results,
		// so the result is never claimed here.
		return false;
	}

	/**
	 * Receives the outcome of every startConnection call, both from the constructor and from
	 * reconnects in onStart.
	 */
	BillingClientStateListener m_billingClientStateListener = new BillingClientStateListener()
	{
        @Override
		public void onBillingSetupFinished(BillingResult billingResult)
		{
            int response = billingResult.getResponseCode();
			if (response == BillingClient.BillingResponseCode.OK)
			{
                Log.v(TAG, "Google in-app billing initialized successfully");

                // Set before the reconnect check below, because that check also requires
                // availability.
                m_iabAvailable = true;

                synchronized (this)
                {
					// after a reconnect, run the purchase query again
					if ((m_iabAvailable == true) && (m_billingClient != null) && (m_iabInitialized == true) && (m_iabInventoryRefreshState == InventoryRefreshState.COMPLETED))
					{
                        if (m_iabDisconnected == true)
                        {
                            m_iabDisconnected = false;
                            queryPurchases();
                        }
                    }
                }
            }
            else
            {
                // A failed setup leaves billing unavailable. No retry is scheduled here.
                Log.e(TAG, "Error initializing Google in-app billing: " + response);

                m_iabAvailable = false;
            }

            // Set on both outcomes, after the availability flag, so isInitialized turns true only
            // once m_iabAvailable holds its final value.
            m_iabInitialized = true;
        }

        @Override
		public void onBillingServiceDisconnected()
		{
            Log.e(TAG, "Google in-app billing disconnected");

            // Only records the disconnect. The reconnect happens on the next onStart.
            m_iabDisconnected = true;
        }
    };

    /**
     * Starts the first catalogue phase. The caller holds the lock, and the actual query is posted
     * to the UI thread.
     */
    void beginInventoryQuery()
    {
        try
        {
			// The state changes before posting, so a second requestStoreProductInfo in the
			// meantime no longer sees IDLE and does not start a duplicate query.
			m_iabInventoryRefreshState = InventoryRefreshState.QUERYING_INAPPS;
			m_activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						List<String> skuList = new ArrayList<String>();

						// Every catalogue name except "vipclub" is collected, six SKUs in all,
						// such as "com.testing.removeads" through "com.testing.doublerewards".
						for (int n = 0; n < m_productName.length; n++)
						{
							if (m_productName[n].equals("vipclub") == false)
							{
								skuList.add(m_skuBase + "." + m_productName[n]);
							}
						}

						SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
						builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
						// The response goes to m_onGotInventoryListener, which stores the details
						// and advances to the subscription phase.
						m_billingClient.querySkuDetailsAsync(builder.build(), m_onGotInventoryListener);
						Log.v(TAG, "query inventory for inapps");
					}
					catch (Throwable ex)
					{
						Log.e(TAG, "error in beginInventoryQuery: " + ex.toString(), ex);
					}
				}
			});
		}
					catch (Throwable ex)
					{
						Log.e(TAG, "error in beginInventoryQuery: " + ex.toString(), ex);
					}
				}

    /**
     * Answers every queued request of one type from the catalogue map, then empties that queue. A
     * SKU queued twice produces two events.
     */
    void executeProductInfoRequests(int requestType)
    {
        synchronized (this)
        {
            String prefixToStrip = m_skuBase + ".";

            for (String curSku : m_productInfoRequestList[requestType])
            {
                SkuDetails skuDet = null;

                try
                {
                    skuDet = m_skuDetailsMap.get(curSku);
                }
                catch (Throwable ex)
                {
                }

                if (skuDet != null)
                {
                    Log.v(TAG, "report information for product " + curSku);

                    // Events carry the short product name, so "com.testing.vipclub" is reported as
                    // "vipclub". A SKU without the current prefix is skipped without an event.
                    if (curSku.startsWith(prefixToStrip))
                    {
                        m_activity.enqueueUserEvent("iapDataReceived", curSku.substring(prefixToStrip.length()));
                    }
                }
                else
                {
                    Log.v(TAG, "missing information for product " + curSku);
                    // A queued SKU that the store did not return produces an error event with an
                    // empty payload, so the game cannot tell which product failed.
                    m_activity.enqueueUserEvent("iapDataError", "");
                }
            }

            // Clearing after the loop keeps answered requests from being reported again on the
            // next drain.
            m_productInfoRequestList[requestType].clear();
        }
    }

    /**
     * Gives direct access to the stored details for a short product id. Returns null when the
     * catalogue lacks the product or has not loaded.
     */
    public SkuDetails getSkuDetails(String productId)
	{
        try
        {
            synchronized (this)
            {
                String curSku = m_skuBase + "." + productId;

                return m_skuDetailsMap.get(curSku);
            }
        }
        catch (Throwable ex)
        {
            Log.e(TAG, "error in getSkuDetails: " + ex.toString(), ex);
        }

        return null;
    }

    /**
     * One listener serves both catalogue phases. The current value of m_iabInventoryRefreshState
     * decides whether this response is the in-app phase or the subscription phase.
     */
    SkuDetailsResponseListener m_onGotInventoryListener = new SkuDetailsResponseListener()
	{
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> inventory)
        {
            synchronized (this)
            {
                int response = billingResult.getResponseCode();
                if (response != BillingClient.BillingResponseCode.OK)
                {
                    Log.v(TAG, "request for product inventory failed with status: " + response);

                    // Queued requests stay untouched in ERROR. They are answered only after
                    // updateConnectivityStatus restarts the query and it completes.
                    m_iabInventoryRefreshState = InventoryRefreshState.ERROR;
                }
                else
                {
                    try
                    {
                        Log.v(TAG, "inventory items received");

                        String curSku;
                        // A null or empty list still counts as success and advances the phase.
                        // Queued SKUs will then be answered with "iapDataError".
                        if (inventory != null)
                        {
                            for (SkuDetails skud : inventory)
                            {
                                curSku = skud.getSku();

                                // put the data to the sku details map
                                Log.v(TAG, "received data for " + curSku + ", price is " + skud.getPrice()
                                        + ", currency code " + skud.getPriceCurrencyCode()
                                        + ", micros " + skud.getPriceAmountMicros());
                                // A later refresh overwrites earlier details for the same SKU, so
                                // the map always holds the latest response.
                                m_skuDetailsMap.put(curSku, skud);
                            }
                        }

                        Log.v(TAG, "inventory items processed");
                    }
                    catch (Throwable ex)
                    {
                        Log.e(TAG, "error processing inventory response: " + ex.toString(), ex);
                    }

                    // A response during QUERYING_INAPPS moves to the subscription phase. Any other
                    // OK response is treated as the subscription answer and completes the
                    // catalogue.
                    if (m_iabInventoryRefreshState == InventoryRefreshState.QUERYING_INAPPS)
                    {
                        m_iabInventoryRefreshState = InventoryRefreshState.QUERYING_SUBS;

                        // need to query the subscriptions as well
                        if (m_activity != null)
                        {
                            m_activity.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    // In-app requests are answered before the subscription query
                                    // starts. Requests queued for "vipclub" must wait for the
                                    // second response.
                                    executeProductInfoRequests(0);

                                    List<String> skuList = new ArrayList<String>();
									for (int n = 0; n < m_productName.length; n++)
									{
										if (m_productName[n].equals("vipclub"))
										{
										skuList.add(m_skuBase + "." + m_productName[n]);
									}
									}
                                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                                    builder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                                    m_billingClient.querySkuDetailsAsync(builder.build(), m_onGotInventoryListener);
                                    Log.v(TAG, "query inventory for subscriptions");
                                }
                            });
                        }
                    }
                    else
                    {
                        // COMPLETED lets new product-info requests be answered at once, and lets
                        // onStart re-check purchases.
                        m_iabInventoryRefreshState = InventoryRefreshState.COMPLETED;

                        // run the callback in the UI thread using runOnUiThread
                        if (m_activity != null)
                        {
                            m_activity.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    // Answers the subscription queue now that "vipclub" details
                                    // are stored.
                                    executeProductInfoRequests(1);
                                }
                            });
                        }

                        // Owned purchases are loaded only after the full catalogue exists, so
                        // restore events follow the product data.
                        queryPurchases();
                    }
                }
            }
        }
    };

    /**
     * Issues two independent asynchronous queries, one for in-app products and one for
     * subscriptions. Each OK answer is handled separately by onPurchasesQueried, in whichever
     * order they arrive.
     */
    void queryPurchases()
    {
		try
		{
			m_billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener()
			{
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> queryPurchaseList)
				{
					try
					{
						// Non-OK answers and exceptions in the callback are dropped without
						// logging, so a failed query simply restores nothing.
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
						{
							onPurchasesQueried(queryPurchaseList);
						}
					}
					catch (Throwable ex)
					{
					}
				}
			});

			m_billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener()
			{
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> queryPurchaseList)
				{
					try
					{
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
						{
							onPurchasesQueried(queryPurchaseList);
						}
					}
					catch (Throwable ex)
					{
					}
				}
			});
		}
		catch (Throwable ex)
		{
			Log.e(TAG, "error in queryPurchases: " + ex.toString(), ex);
		}
	}

    /**
     * Handles owned purchases found by queryPurchases. Each purchased SKU with the current prefix
     * is reported as "iapPurchaseRestored" and then consumed or acknowledged like a fresh
     * purchase. Its token is not stored.
     */
    void onPurchasesQueried(List<Purchase> purchases)
    {
		try
		{
			synchronized (this)
			{
				// go over the query result and process the itemized purchase details
				for (Purchase curPurchase : purchases)
				{
					List<String> purchaseSkus = curPurchase.getSkus();
					int stateValue = curPurchase.getPurchaseState();

					for (final String sSku : purchaseSkus)
					{
						Log.d(TAG, "received " + sSku + " with status " + stateValue);

						// Pending or other non-purchased states are only logged. They are neither
						// reported nor acknowledged.
						if (stateValue == Purchase.PurchaseState.PURCHASED)
						{
							// is it purchased?
							Log.v(TAG, sSku + " is purchased");

							String prefixToStrip = m_skuBase + ".";

							if (sSku.startsWith(prefixToStrip))
							{
								String productName = sSku.substring(prefixToStrip.length());
								// The restore event is queued before the consume call, so the game
								// learns about a coin pack even though consuming removes it from
								// later queries.
								m_activity.enqueueUserEvent("iapPurchaseRestored", productName);

								// Coin packs are consumed so they no longer show as owned and can
								// be bought again. Every restore query that still finds an
								// unconsumed pack reports it again.
								if (productName.startsWith("coinpack"))
								{
									Log.v(TAG, "consume: " + sSku);
									m_billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(curPurchase.getPurchaseToken()).build(), new ConsumeResponseListener()
									{
										@Override
										public void onConsumeResponse(BillingResult billingResult, String outToken)
										{
											Log.v(TAG, "consume completed with result: " + billingResult.getResponseCode() + " for sku: " + sSku);
										}
									});
								}
								else if (curPurchase.isAcknowledged() == false)
								{
									Log.v(TAG, "acknowledge: " + sSku);
									m_billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(curPurchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener()
									{
										@Override
										public void onAcknowledgePurchaseResponse(BillingResult billingResult)
										{
											Log.v(TAG, "acknowledge completed with result: " + billingResult.getResponseCode() + " for sku: " + sSku);
										}
									});
								}
								else
								{
									Log.v(TAG, "already acknowledged: " + sSku);
								}
							}
						}
					}
				}
			}
		}
		catch (Throwable ex)
		{
			Log.e(TAG, "error in onPurchasesQueried: " + ex.toString(), ex);
		}
	}

    /**
     * Receives the result of every launched billing flow. Outcomes map to game events:
     * ITEM_ALREADY_OWNED becomes "iapAlreadyOwned", any other non-OK code becomes
     * "iapPurchaseFailed", and purchased items become "iapPurchaseSuccessful".
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList)
    {
        try
        {
            synchronized (this)
            {
                int response = billingResult.getResponseCode();

                // Already-owned is checked before the generic failure branch, so it gets its own
                // event instead of a failure.
                if (response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                {
                    Log.v(TAG, "purchases already owned");

                    if (m_activity != null)
                    {
                        m_activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Log.v(TAG, "report purchase as already owned");
                                m_activity.enqueueUserEvent("iapAlreadyOwned", "");
                            }
                        });
                    }
                }
                else if (response != BillingClient.BillingResponseCode.OK)
                {
                    // Any code other than OK and ITEM_ALREADY_OWNED, including a user cancelling,
                    // is reported to the game as a failed purchase.
                    Log.v(TAG, "purchasing failed with status: " + response);

                    if (m_activity != null)
                    {
                        m_activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Log.v(TAG, "report purchase failure");
                                m_activity.enqueueUserEvent("iapPurchaseFailed", "");
                            }
                        });
                    }
                }
                else if (purchaseList != null)
                {
                    // go over the query result and process the itemized purchase details
                    for (Purchase curPurchase : purchaseList)
                    {
                        // This loop runs only for an OK result with a non-null list. An OK result
                        // with a null list reports nothing.
                        List<String> purchaseSkus = curPurchase.getSkus();
                        int stateValue = curPurchase.getPurchaseState();
                        for (final String sSku : purchaseSkus)
                        {
                            Log.d(TAG, "received " + sSku + " with status " + stateValue);

                            // Pending purchases are skipped here, and no later handling for them
                            // appears in this class.
                            if (stateValue == Purchase.PurchaseState.PURCHASED)
                            {
                                // is it purchased?
                                Log.v(TAG, "purchase successful for " + sSku);

                                String prefixToStrip = m_skuBase + ".";

                                if (sSku.startsWith(prefixToStrip))
                                {
                                    String productName = sSku.substring(prefixToStrip.length());

                                    try
                                    {
                                        String purchaseToken = curPurchase.getPurchaseToken();
                                        // The token is stored before the success event is queued,
                                        // so the game can already call getLastPurchaseToken with
                                        // the short product name while handling that event.
                                        m_lastPurchaseTokenMap.put(productName, purchaseToken);
                                    }
									catch (Throwable ex)
									{
										Log.e(TAG, "error getting purchase token: " + ex.toString(), ex);
									}

                                    m_activity.enqueueUserEvent("iapPurchaseSuccessful", productName);

                                    // Same post-purchase rule as restores: coin packs are
                                    // consumed, and other products are acknowledged if not yet
                                    // acknowledged.
                                    if (productName.startsWith("coinpack"))
                                    {
                                        Log.v(TAG, "consume: " + sSku);
                                        m_billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(curPurchase.getPurchaseToken()).build(), new ConsumeResponseListener()
                                        {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String outToken)
                                            {
                                                Log.v(TAG, "consume completed with result: " + billingResult.getResponseCode() + " for sku: " + sSku);
                                            }
                                        });
                                    }
                                    else if (curPurchase.isAcknowledged() == false)
                                    {
                                        Log.v(TAG, "acknowledge: " + sSku);
                                        m_billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(curPurchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener()
                                        {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                                            {
                                                Log.v(TAG, "acknowledge completed with result: " + billingResult.getResponseCode() + " for sku: " + sSku);
                                            }
                                        });
                                    }
                                    else
                                    {
                                        Log.v(TAG, "already acknowledged: " + sSku);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
		catch (Throwable ex)
		{
			Log.e(TAG, "error in onPurchasesUpdated: " + ex.toString(), ex);

			// Any exception while handling the result is reported as a failed purchase, so the
			// game is not left waiting for an answer.
			if (m_activity != null)
			{
				m_activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Log.v(TAG, "report purchase failure");
						m_activity.enqueueUserEvent("iapPurchaseFailed", "");
					}
				});
			}
		}
	}

    /**
     * Runs on each connectivity broadcast. When Wi-Fi or mobile data is connected and an earlier
     * catalogue query failed, the catalogue query is restarted.
     */
    private void updateConnectivityStatus(Context context)
    {
		try
		{
			final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo info = connMgr.getActiveNetworkInfo(); // null when there is no connection at all
			// Only Wi-Fi and mobile network types count as connected. Any other type, or no active
			// network, takes the disconnected branch.
			if ((info != null) && (info.isConnected()) && ((info.getType() == ConnectivityManager.TYPE_WIFI) || (info.getType() == ConnectivityManager.TYPE_MOBILE)))
			{
				if (m_isNetworkConnected == false)
				{
					m_isNetworkConnected = true;
				}

                synchronized (this)
                {
                    // The retry needs a ready client and the ERROR state. A connected network with
                    // an IDLE or COMPLETED catalogue therefore starts nothing.
                    try
                    {
                        // if already connected but without valid inventory, refresh it
                        if ((m_iabAvailable) && (m_billingClient != null) && (m_iabInitialized == true) && (m_iabInventoryRefreshState == InventoryRefreshState.ERROR) && (m_billingClient.isReady()))
                        {
                            Log.d(TAG, "refresh inventory");

                            beginInventoryQuery();
                        }
                    }
                    catch (Throwable ex)
                    {
                        Log.e(TAG, "error in updateConnectivityStatus: " + ex.toString(), ex);
                    }
                }
			}
			else
			{
				if (m_isNetworkConnected)
				{
					m_isNetworkConnected = false;
				}
			}
		}
		catch (Throwable ex)
		{
			Log.e(TAG, "error in updateConnectivityStatus: " + ex.toString(), ex);

			if (m_isNetworkConnected)
			{
				m_isNetworkConnected = false;
			}
		}
    }

    /**
     * Registered in onStart and unregistered in onStop, so connectivity changes are handled only
     * between those calls.
     */
    class ConnectivityActionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateConnectivityStatus(context);
        }
    }
}
