/*
 * Turns a rewarded-ad adapter's callbacks into state changes and app events, the same way as the
 * interstitial side, plus a show request and a reward grant. Load callbacks move AdProvider's
 * flags. Display callbacks go to whichever listener the manager holds at that moment.
 */
package com.dorrelio.admanager.provider;

import android.app.Activity;

/**
 * An ad network's rewarded ads. The adapter reports what its network does; the manager keeps the
 * state and passes the app's events to its listener.
 */
public abstract class RewardedAdProvider extends AdProvider
{
    public abstract void showRewardedAd(Activity activity);

    protected void onRewardedAdInitialized()
    {
        reportInitialized();
    }

    protected void onRewardedAdLoading()
    {
        reportLoading();
    }

    protected void onRewardedAdLoaded()
    {
        reportLoadResult(true);
    }

    protected void onRewardedAdFailedToLoad()
    {
        reportLoadResult(false);
    }

    protected void onRewardedAdConsumed()
    {
        reportConsumed();
    }

    protected void onRewardedAdShowRequest()
    {
        // Reported as its own event, separate from opened; in the tests' rewarded sequences it
        // always comes first.
        ProviderManager.getInstance().getEventListener().onRewardedAdShowRequest();
    }

    protected void onRewardedAdOpened()
    {
        ProviderManager.getInstance().getEventListener().onRewardedAdOpened();
    }

    protected void onRewardedAdClosed()
    {
        ProviderManager.getInstance().getEventListener().onRewardedAdClosed();
        // Begins loading the next rewarded ad after the listener hears the close, so
        // showRewardedAd can succeed again.
        fetchAd();
    }

    protected void onRewardedAdTapped()
    {
        ProviderManager.getInstance().getEventListener().onRewardedAdTapped();
    }

    protected void onRewardedAdFailedToShow()
    {
        ProviderManager.getInstance().getEventListener().onRewardedAdFailedToShow();
    }

    protected void onRewardGranted()
    {
        ProviderManager.getInstance().getEventListener().onRewardGranted();
    }
}
