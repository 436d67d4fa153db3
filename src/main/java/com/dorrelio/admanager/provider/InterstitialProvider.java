/*
 * Turns an interstitial adapter's callbacks into state changes and app events. Load callbacks
 * update the flags inherited from AdProvider. Display callbacks look up the manager's current
 * listener on every call, so a listener set later still hears them.
 */
package com.dorrelio.admanager.provider;

import android.app.Activity;

/**
 * An ad network's interstitials. The adapter reports what its network does; the manager keeps the
 * state and passes the app's events to its listener.
 */
public abstract class InterstitialProvider extends AdProvider
{
    public abstract void showInterstitial(Activity activity);

    protected void onInterstitialInitialized()
    {
        reportInitialized();
    }

    protected void onInterstitialLoading()
    {
        reportLoading();
    }

    protected void onInterstitialLoaded()
    {
        reportLoadResult(true);
    }

    protected void onInterstitialFailedToLoad()
    {
        reportLoadResult(false);
    }

    protected void onInterstitialConsumed()
    {
        reportConsumed();
    }

    protected void onInterstitialOpened()
    {
        ProviderManager.getInstance().getEventListener().onInterstitialOpened();
    }

    protected void onInterstitialClosed()
    {
        ProviderManager.getInstance().getEventListener().onInterstitialClosed();
        // Starts loading the next interstitial once the shown one closes, so a later
        // showInterstitial can find one loaded.
        fetchAd();
    }

    protected void onInterstitialTapped()
    {
        ProviderManager.getInstance().getEventListener().onInterstitialTapped();
    }

    protected void onInterstitialFailedToShow()
    {
        ProviderManager.getInstance().getEventListener().onInterstitialFailedToShow();
    }
}
