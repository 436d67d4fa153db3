/*
 * Launches MainActivity under Robolectric and drives its store as the game would, reading results
 * from the activity's event queue. setUp adds two in-app products and one subscription to
 * BillingClient's catalogue under full ids; the tests pass short ids and see short ids in events.
 * The cases cover billing staying off without the dgkey2 metadata, product info and fallback
 * details, paid and unpaid purchases, subscriptions, restoring owned purchases on restart, refresh
 * on reconnect, and release on stop and destroy.
 */
package com.dorrelio.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app as Android starts it, with the store driven as the game drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Prefix of the catalogue ids; the store is given ids without it and reports them without it.
	 */
	private static final String BASE = "com.dorrelio.mahjong.";

	private Application m_app;

	@Before
	public void setUp()
	{
		m_app = RuntimeEnvironment.getApplication();
		// The arguments, as the assertions read them, are: full id, type, title, price text,
		// currency code and price in micros.
		BillingClient.addProduct(BASE + "removeads", BillingClient.SkuType.INAPP, "Remove ads", "$2.49", "EUR", 2490000);
		BillingClient.addProduct(BASE + "coinpack1", BillingClient.SkuType.INAPP, "Coins", "$0.99", "EUR", 990000);
		BillingClient.addProduct(BASE + "vipclub", BillingClient.SkuType.SUBS, "VIP club", "$5.99", "EUR", 5990000);
	}

	private ActivityController<MainActivity> launch(boolean withKey)
	{
		if (withKey)
		{
			Bundle metaData = new Bundle();
			metaData.putString("dgkey2", "test-licence-key");
			// Set before the activity is built, because the store is created in onCreate.
			shadowOf(m_app.getPackageManager()).getInternalMutablePackageInfo(m_app.getPackageName()).applicationInfo.metaData = metaData;
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs anything posted to the main looper during launch before the test acts.
		idle();
		return controller;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> events(MainActivity activity)
	{
		idle();
		List<String> events = new ArrayList<String>();
		// Drains the queue until pollUserEvent returns null, turning each pair into "event:data";
		// empty data leaves a trailing colon, as in "iapDataError:".
		for (String[] event = activity.pollUserEvent(); event != null; event = activity.pollUserEvent())
		{
			events.add(event[0] + ":" + event[1]);
		}
		return events;
	}

	/** Asks for product info, which loads the inventory first; returns the events it gave. */
	private static List<String> loadInventory(MainActivity activity, String... productIds)
	{
		for (String productId : productIds)
		{
			assertTrue(activity.getStore().requestStoreProductInfo(productId));
		}
		return events(activity);
	}

	private void setOnline(boolean online)
	{
		ConnectivityManager manager = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline; online means a connected Wi-Fi network.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
	}

	@Test
	public void withoutLicenceKeyBillingStaysOff()
	{
		MainActivity activity = launch(false).get();
		AndroidStore store = activity.getStore();

		assertFalse(store.isEnabled());
		// With billing off, every request returns false at once and queues nothing.
		assertFalse(store.requestStoreProductInfo("removeads"));
		assertFalse(store.purchaseStoreProduct("removeads"));
		assertFalse(store.subscribeToStoreProduct("vipclub"));
		assertEquals(Arrays.asList(), events(activity));
	}

	@Test
	public void withLicenceKeyBillingConnects()
	{
		AndroidStore store = launch(true).get().getStore();

		assertTrue(store.isInitialized());
		assertTrue(store.isEnabled());
	}

	@Test
	public void productInfoQueriesInAppsThenSubscriptions()
	{
		MainActivity activity = launch(true).get();

		// coinpack3 is not in the catalogue, so it yields an error with empty data between the two
		// products that exist; events keep the order of the requests.
		assertEquals(Arrays.asList("iapDataReceived:removeads", "iapDataError:", "iapDataReceived:vipclub"),
				loadInventory(activity, "removeads", "coinpack3", "vipclub"));
		// once the inventory is loaded a request is answered at once
		assertEquals(Arrays.asList("iapDataReceived:coinpack1"), loadInventory(activity, "coinpack1"));
	}

	@Test
	public void productDetailsComeFromTheCatalogueOrTheFallbacks()
	{
		MainActivity activity = launch(true).get();
		loadInventory(activity, "removeads");
		AndroidStore store = activity.getStore();

		assertEquals("$2.49", store.getStoreProductPrice("removeads"));
		assertEquals("Remove ads", store.getStoreProductName("removeads"));
		assertEquals(BillingClient.SkuType.INAPP, store.getStoreProductCategory("removeads"));
		assertEquals("EUR", store.getStoreProductPriceCurrencyCode("removeads"));
		assertEquals(2490000, store.getStoreProductPriceAmountMicros("removeads"));

		// coinpack2 is not in the catalogue, yet it gets price, currency and micros from
		// fallbacks, with "-" for name and category.
		assertEquals("$4.99", store.getStoreProductPrice("coinpack2"));
		assertEquals("-", store.getStoreProductName("coinpack2"));
		assertEquals("-", store.getStoreProductCategory("coinpack2"));
		assertEquals("USD", store.getStoreProductPriceCurrencyCode("coinpack2"));
		assertEquals(1990000, store.getStoreProductPriceAmountMicros("coinpack2"));
		// An id with neither a catalogue entry nor a fallback reports "N/A" as its price.
		assertEquals("N/A", store.getStoreProductPrice("unknown"));
	}

	@Test
	public void purchasesFailUnpaidAndSucceedWhenPaid()
	{
		MainActivity activity = launch(true).get();
		loadInventory(activity, "removeads");
		AndroidStore store = activity.getStore();

		// True means the flow started; without letNextFlowPay it ends unpaid and is reported as
		// iapPurchaseFailed.
		assertTrue(store.purchaseStoreProduct("removeads"));
		assertEquals(Arrays.asList("iapPurchaseFailed:"), events(activity));
		// No flow starts for an id missing from the catalogue, so the call returns false and
		// queues no event.
		assertFalse(store.purchaseStoreProduct("coinpack3"));

		// coin packs are consumed, so they can be bought again
		for (int n = 0; n < 2; n++)
		{
			BillingClient.letNextFlowPay();
			assertTrue(store.purchaseStoreProduct("coinpack1"));
			assertEquals(Arrays.asList("iapPurchaseSuccessful:coinpack1"), events(activity));
		}

		BillingClient.letNextFlowPay();
		store.purchaseStoreProduct("removeads");
		assertEquals(Arrays.asList("iapPurchaseSuccessful:removeads"), events(activity));
		// The successful purchase leaves a token that can be read by id.
		assertNotNull(store.getLastPurchaseToken("removeads"));

		BillingClient.letNextFlowPay();
		store.purchaseStoreProduct("removeads");
		// Buying removeads again is reported as already owned, unlike the coin pack, which could
		// be bought twice.
		assertEquals(Arrays.asList("iapAlreadyOwned:"), events(activity));
	}

	@Test
	public void subscriptionRunsTheSameFlow()
	{
		MainActivity activity = launch(true).get();
		loadInventory(activity, "vipclub");

		BillingClient.letNextFlowPay();
		assertTrue(activity.getStore().subscribeToStoreProduct("vipclub"));
		assertEquals(Arrays.asList("iapPurchaseSuccessful:vipclub"), events(activity));
		assertNotNull(activity.getStore().getLastPurchaseToken("vipclub"));
	}

	@Test
	public void restartRestoresOwnedPurchases()
	{
		ActivityController<MainActivity> controller = launch(true);
		MainActivity activity = controller.get();
		loadInventory(activity, "removeads");
		BillingClient.letNextFlowPay();
		activity.getStore().purchaseStoreProduct("removeads");
		events(activity);

		// After this pause, stop, restart and resume round trip, the store reports the owned
		// removeads as restored.
		controller.pause().stop().restart().resume();
		assertEquals(Arrays.asList("iapPurchaseRestored:removeads"), events(activity));
	}

	@Test
	public void backOnlineRefreshesTheInventory()
	{
		MainActivity activity = launch(true).get();
		setOnline(false);
		// While offline, the request is accepted but gets no answer until the connection returns.
		assertEquals(Arrays.asList(), loadInventory(activity, "removeads"));

		setOnline(true);
		// Robolectric delivers this broadcast to registered receivers; the refresh that follows
		// answers the waiting request.
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(Arrays.asList("iapDataReceived:removeads"), events(activity));
	}

	@Test
	public void stopAndDestroyReleaseTheStore()
	{
		ActivityController<MainActivity> controller = launch(true);
		MainActivity activity = controller.get();
		setOnline(false);
		loadInventory(activity, "removeads");

		controller.pause().stop();
		setOnline(true);
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// After stop, the reconnect broadcast brings no events, so the store no longer reacts to
		// connectivity.
		assertEquals(Arrays.asList(), events(activity));

		controller.destroy();
		// Destroy leaves the store disabled, so requests return false.
		assertFalse(activity.getStore().isEnabled());
		assertFalse(activity.getStore().requestStoreProductInfo("removeads"));
	}
}
