/*
 * Shows AppLovin MAX interstitial ads and reports their lifecycle through the InterstitialProvider
 * callbacks. Setup takes three calls in order: setSdkInstance supplies the SDK, then initialize
 * reads the ad unit. initialize enables the provider only if the SDK is already set, and
 * onNetworkInitialized then creates the MaxInterstitialAd. After that, fetchAd attaches listeners
 * and starts a load, and showInterstitial displays a ready ad on the UI thread. Revenue events
 * bypass the provider callbacks and go to the ProviderManager event listener.
 */
package com.dorrelio.admanager.adapter.applovin;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.dorrelio.admanager.provider.InterstitialProvider;
import com.dorrelio.admanager.provider.ProviderManager;

import org.json.JSONObject;

public class AppLovinInterstitialProvider extends InterstitialProvider
{
    /**
     * True only when initialize found both an ad unit and an SDK instance.
     */
    private boolean m_enabled;
    private String m_adUnit;
    private AppLovinSdk m_sdk;
    /**
     * Context used to create the ad; replaced by each non-null activity passed to
     * showInterstitial.
     */
    private Activity m_activity;
    /**
     * Null until onNetworkInitialized succeeds.
     */
    private MaxInterstitialAd m_appLovinAd;

    @Override
    public void initialize(Activity activity, JSONObject json)
    {
        logDebugSecret("initialize with: " + json.toString());
        if (json.has("interstitial_adunit"))
        {
            try
            {
                m_adUnit = json.getString("interstitial_adunit");
                if (m_adUnit != null)
                {
                    // setSdkInstance must have been called before this point; otherwise the
                    // provider stays disabled and onNetworkInitialized does nothing.
                    if (m_sdk != null)
                    {
                        m_activity = activity;
                        m_enabled = true;
                    }
                }
            }
            catch (Throwable e)
            {
                logError("error initializing: " + e.toString(), e);
            }
        }
        else
        {
            logDebug("not initialized");
        }
    }

    public void onNetworkInitialized()
    {
        // Needs initialize to have enabled the provider first; if the SDK callback arrives before
        // that, no ad object is created.
        if (m_enabled && m_adUnit != null)
        {
            logDebug("onNetworkInitialized");
            try
            {
                m_appLovinAd = new MaxInterstitialAd( m_adUnit, m_activity );
                onInterstitialInitialized();
            }
            catch (Throwable e)
            {
                logError("error in onNetworkInitialized: " + e.toString(), e);
            }
        }
    }

    @Override
    public void fetchAd()
    {
        try
        {
            // Listeners are reattached on every fetch, replacing those from the previous fetch,
            // before loadAd starts the request.
            if (m_sdk != null && m_activity != null)
            {
                logDebug("fetchAd");
                // Loading is reported before the request starts, so a later failure arrives as
                // onInterstitialFailedToLoad.
                onInterstitialLoading();

                m_appLovinAd.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(MaxAd maxAd)
                    {
                        // Revenue goes to the app-level event listener rather than through the
                        // provider callbacks.
                        ProviderManager.getInstance().getEventListener().onInterstitialRevenuePaid(maxAd);
                    }
                });
                m_appLovinAd.setListener(new MaxAdListener()
                {
                    @Override
                    public void onAdLoaded( MaxAd ad )
                    {
                        logDebug("onAdLoaded");
                        onInterstitialLoaded();
                    }

                    @Override
                    public void onAdLoadFailed( String adUnitId, MaxError error )
                    {
                        logDebug("onAdLoadFailed: " + error);
                        onInterstitialFailedToLoad();
                    }

                    @Override
                    public void onAdDisplayed( MaxAd ad )
                    {
                        logDebug("adDisplayed");
                        onInterstitialOpened();
                    }

                    @Override
                    public void onAdHidden( MaxAd ad )
                    {
                        logDebug("onAdHidden");
                        onInterstitialClosed();
                    }

                    @Override
                    public void onAdClicked( MaxAd ad )
                    {
                        logDebug("adClicked");
                        onInterstitialTapped();
                    }

                    // A display failure is reported as closed, the same as a normal hide, so
                    // consumers see the show cycle end.
                    @Override
                    public void onAdDisplayFailed( MaxAd ad, MaxError error )
                    {
                        logDebug("adHidden");
                        onInterstitialClosed();
                    }
                });

                m_appLovinAd.loadAd();
            }
        }
        catch (Throwable e)
        {
            logError("error in fetchAd: " + e.toString(), e);
        }
    }

    @Override
    public void showInterstitial(final Activity activity)
    {
        // A null activity is ignored and nothing is reported.
        if (activity != null)
        {
            m_activity = activity;
            // The readiness check and showAd both run on the UI thread.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (m_appLovinAd != null && m_appLovinAd.isReady())
                        {
                            logDebug("show ad now");
                            // Consumed is reported before showAd, so if showAd throws, the catch
                            // then adds failed-to-show after it.
                            onInterstitialConsumed();
                            m_appLovinAd.showAd();
                        }
                        else
                        {
                            logDebug("no ad available");
                            // Covers both an ad object that was never created and one that has not
                            // finished loading.
                            onInterstitialFailedToShow();
                        }
                    }
                    catch (Throwable e)
                    {
                        logError("error in showInterstitial: " + e.toString(), e);
                        onInterstitialFailedToShow();
                    }
                }
            });
        }
    }

    @Override
    public boolean forceEnable()
    {
        return true;
    }

    @Override
    public String getId()
    {
        return "applovin";
    }

    /**
     * AppLovinCoreProvider calls this before starting the SDK; it must come before initialize for
     * the provider to enable.
     */
    public void setSdkInstance(AppLovinSdk sdk)
    {
        m_sdk = sdk;
    }

}
