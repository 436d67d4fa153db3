/*
 * Adapts an AppLovin MAX rewarded ad unit to the shared rewarded-ad provider base, turning MAX
 * listener events into its callbacks. setSdkInstance must run before initialize, which enables the
 * provider only when an ad unit and the SDK are both present. onNetworkInitialized then gets the
 * MaxRewardedAd for that unit, fetchAd attaches listeners and starts a load, and showRewardedAd
 * plays a ready ad on the UI thread. Paid revenue goes straight to the ProviderManager event
 * listener.
 */
package com.dorrelio.admanager.adapter.applovin;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.dorrelio.admanager.provider.ProviderManager;
import com.dorrelio.admanager.provider.RewardedAdProvider;

import org.json.JSONObject;

public class AppLovinRewardedAdProvider extends RewardedAdProvider {

    private String m_adUnit;
    /**
     * Set by an enabling initialize and replaced by every showRewardedAd call; fetchAd does
     * nothing while it is null.
     */
    private Activity m_activity;
    private MaxRewardedAd m_appLovinAd;
    /**
     * True only when initialize found both an ad unit and an SDK; onNetworkInitialized does
     * nothing while it is false.
     */
    private boolean m_enabled;

    @Override public String getId() { return "applovin"; }

    @Override public boolean forceEnable() { return true; }

    // public methods

    public void setSdkInstance(AppLovinSdk sdk) {
        // Must be called before initialize, which checks m_sdk when deciding whether to enable the
        // provider.
        m_sdk = sdk;
    }

    // lifecycle

    @Override public void initialize(Activity activity, JSONObject providerConfig) {
        logDebugSecret("initialize with: " + providerConfig.toString());

        if (providerConfig.has("rewarded_adunit")) {
            try {
                String adUnit = providerConfig.getString("rewarded_adunit");
                m_adUnit = adUnit;
                // If the SDK is not set yet, the ad unit is still kept but the activity is not, so
                // the provider stays disabled and fetchAd stays a no-op.
                if (adUnit != null && m_sdk != null) {
                    m_activity = activity;
                    m_enabled = true;
                }
            }
            catch (Throwable err) {
                logError("error initializing: " + err.toString(), err);
            }
        }
        else {
            logDebug("not initialized");
        }
    }

    /**
     * Without an enabling initialize this does nothing; a failure while getting the ad instance is
     * logged and leaves m_appLovinAd unset.
     */
    public void onNetworkInitialized() {
        if (m_enabled) {
            logDebug("onNetworkInitialized");
            try {
                m_appLovinAd = MaxRewardedAd.getInstance(m_adUnit, m_activity);
                onRewardedAdInitialized();
            }
            catch (Throwable err) {
                logError("error initializing: " + err.toString(), err);
            }
        }
    }

    // rewarded ad api

    @Override public void fetchAd() {
        try {
            if (m_sdk != null && m_activity != null) {
                logDebug("fetchAd");

                // Loading is reported before the listeners are attached and loadAd runs, so it
                // comes ahead of any load callback.
                onRewardedAdLoading();

                // Both listeners are set again on every fetch, on the held MaxRewardedAd.
                m_appLovinAd.setRevenueListener(new MaxAdRevenueListener() {
                    @Override public void onAdRevenuePaid(final MaxAd ad) {
                        ProviderManager.getInstance().getEventListener().onRewardedAdRevenuePaid(ad);
                    }
                });

                m_appLovinAd.setListener(new MaxRewardedAdListener() {
                    @Override public void onAdLoaded(MaxAd maxAd) {
                        logDebug("onAdLoaded");
                        onRewardedAdLoaded();
                    }

                    @Override public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                        logDebug("onAdLoadFailed, err: " + maxError);
                        onRewardedAdFailedToLoad();
                    }

                    @Override public void onUserRewarded(MaxAd ad, MaxReward reward) {
                        logDebug("onUserRewarded");
                        onRewardGranted();
                    }

                    @Override public void onAdDisplayed(MaxAd maxAd) {
                        logDebug("onAdDisplayed");
                        onRewardedAdOpened();
                    }

                    @Override public void onAdHidden(MaxAd maxAd) {
                        logDebug("onAdHidden");
                        onRewardedAdClosed();
                    }

                    @Override public void onAdClicked(MaxAd maxAd) {
                        logDebug("onAdClicked");
                        onRewardedAdTapped();
                    }

                    @Override public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                        logDebug("onAdDisplayFailed");
                        onRewardedAdFailedToShow();
                    }
                });

                m_appLovinAd.loadAd();

                logDebug("loading applovin ad");
            }
        }
        catch (Throwable err) {
            // Any exception in the block is only logged; no load callback is raised for it.
            logError("error in fetchAd: " + err.toString(), err);
        }
    }

    /**
     * A null activity returns with no callback; otherwise the activity is kept for later fetches
     * and the rest runs on the UI thread.
     */
    @Override public void showRewardedAd(final Activity activity) {
        if (activity != null) {
            m_activity = activity;

            activity.runOnUiThread(new Runnable() {

                @Override public void run() {
                    try {

                        if (m_appLovinAd != null && m_appLovinAd.isReady()) {
                            logDebug("show ad now");

                            // Both are reported before showAd, so the base class records them
                            // before the ad plays.
                            onRewardedAdConsumed();
                            onRewardedAdShowRequest();

                            m_appLovinAd.showAd();
                        }
                        else {
                            // Ends as a failed show when no ad object exists or it is not ready,
                            // as does any exception thrown below.
                            logDebug("no ad available");
                            onRewardedAdFailedToShow();
                        }
                    }
                    catch (Throwable err) {
                        logError("error in showRewardedAd: " + err.toString(), err);
                        onRewardedAdFailedToShow();
                    }
                }
            });
        }
    }

    // local stuff

    private AppLovinSdk m_sdk;
}
