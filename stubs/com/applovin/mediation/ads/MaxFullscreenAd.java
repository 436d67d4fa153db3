/* Stand-in for the AppLovin MAX SDK: ads load and show locally, with no network. */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * What interstitial and rewarded ads share: loadAd loads unless the ad unit id is empty, showAd
 * shows a loaded ad once. Every answer is posted to the main looper.
 */
abstract class MaxFullscreenAd {
    private final MaxAd m_ad;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    MaxAdListener m_listener;
    private MaxAdRevenueListener m_revenueListener;
    private boolean m_ready;

    MaxFullscreenAd(String adUnitId) {
        m_ad = new MaxAd(adUnitId);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        m_revenueListener = listener;
    }

    public boolean isReady() {
        return m_ready;
    }

    /**
     * Loading needs no network and fails only for an empty ad unit id, whereas MAX loads can also
     * fail for lack of fill.
     */
    public void loadAd() {
        m_mainHandler.post(new Runnable() {
            public void run() {
                if (m_ad.getAdUnitId().isEmpty()) {
                    m_listener.onAdLoadFailed(m_ad.getAdUnitId(), new MaxError("no ad unit id"));
                } else {
                    m_ready = true;
                    m_listener.onAdLoaded(m_ad);
                }
            }
        });
    }

    /**
     * Nothing appears on screen: onAdHidden follows at once, not when the user closes the ad.
     */
    public void showAd() {
        final boolean shown = m_ready;
        m_ready = false;
        m_mainHandler.post(new Runnable() {
            public void run() {
                if (!shown) {
                    m_listener.onAdDisplayFailed(m_ad, new MaxError("ad not ready"));
                    return;
                }
                m_listener.onAdDisplayed(m_ad);
                if (m_revenueListener != null) {
                    m_revenueListener.onAdRevenuePaid(m_ad);
                }
                onShown(m_ad);
                m_listener.onAdHidden(m_ad);
            }
        });
    }

    /** Runs between the revenue report and onAdHidden. */
    void onShown(MaxAd ad) {
    }
}
