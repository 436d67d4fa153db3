/*
 * Abstract contract between MainActivity and a store backend. MainActivity builds one in onCreate,
 * forwards its lifecycle callbacks and offers it activity results first. The game calls the
 * product and purchase methods and reads the replies from the activity's event queue. The tests
 * show that a true from a request method means the request was started; the outcome arrives later
 * as an event.
 */
package com.dorrelio.mahjong;

import android.content.Intent;

/**
 * The game's view of an app store: product info, purchases and subscriptions, and the activity's
 * lifecycle calls that the store follows. Results reach the game as user events of the activity.
 */
public abstract class AndroidStore
{
	/**
	 * The activity is not kept here; a subclass that needs it holds its own reference.
	 */
	public AndroidStore(MainActivity activity)
	{
	}

	public abstract boolean isInitialized();

	public abstract boolean isEnabled();

	public abstract Integer needProductInfoBeforePurchase();

	public abstract boolean requestStoreProductInfo(String productId);

	public abstract boolean purchaseStoreProduct(String productId);

	public abstract boolean subscribeToStoreProduct(String productId);

	public abstract boolean areSubscriptionsSupported();

	public abstract String getStoreProductPrice(String productId);

	public abstract String getStoreProductName(String productId);

	public abstract String getStoreProductCategory(String productId);

	public abstract String getStoreProductPriceCurrencyCode(String productId);

	public abstract int getStoreProductPriceAmountMicros(String productId);

	public abstract String getLastPurchaseToken(String productId);

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onDestroy();

	/**
	 * Returns true when the store consumed the result; MainActivity then skips the default
	 * handling.
	 */
	public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
