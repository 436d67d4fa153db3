/*
 * Wraps a single Vungle interstitial placement for the shared interstitial provider base, mapping
 * Vungle listener events onto its callbacks. initialize only records the placement and activity;
 * the core provider calls onNetworkInitialized once the SDK is ready, after which fetchAd creates
 * or reloads one InterstitialAd object. showInterstitial plays it on the UI thread when it can
 * play. Every listener event is ignored unless its placement id equals the configured one.
 */
package com.dorrelio.admanager.adapter.vungle;

import android.app.Activity;

import com.dorrelio.admanager.provider.InterstitialProvider;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

import org.json.JSONObject;

public class VungleInterstitialProvider extends InterstitialProvider {

    /**
     * Null when the "interstitial_placement" key is absent or unreadable; fetchAd and
     * showInterstitial then return at once.
     */
    private String m_adUnit;
    private Activity m_activity;
    /**
     * Created by the first fetchAd and reused afterwards; it is never cleared, so a shown or
     * failed ad is reloaded in place.
     */
    private InterstitialAd m_interstitialAd;

    @Override public String getId() { return "vungle"; }

    // lifecycle

    @Override public void initialize(Activity activity, JSONObject providerConfig) {
        logDebugSecret("initialize with: " + providerConfig.toString());
        
        if (providerConfig.has("interstitial_placement")) {
            try {
                m_adUnit = providerConfig.getString("interstitial_placement");
                m_activity = activity;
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
     * Called from the core provider's init success callback; it reports readiness whether or not a
     * placement was configured.
     */
    public void onNetworkInitialized() {
        try {
            logDebug("onNetworkInitialized");
            onInterstitialInitialized();
        }
        catch (Throwable err) {
            logError("error in onNetworkInitialized: " + err.toString(), err);
        }
    }

    // interstitial api

    @Override public void fetchAd() {
        if (m_adUnit == null) { return; }
        try {
            // The first fetch builds the ad, attaches the listener and loads by placement; only
            // this path reports loading.
            if (m_interstitialAd == null) {
                logDebug("fetchAd");
                onInterstitialLoading();
                m_interstitialAd = new InterstitialAd(m_activity, m_adUnit, new AdConfig());
                m_interstitialAd.setAdListener(getAdCallback());
                m_interstitialAd.load(null); // no ad markup, load by placement
            }
            else if (!m_interstitialAd.canPlayAd()) {
                // A later fetch reloads only when the held ad cannot play; a playable ad is left
                // as is and no callback fires.
                m_interstitialAd.load(null); // no ad markup, load by placement
            }
        }
        catch (Throwable err) {
            logError("error in fetchAd: " + err.toString(), err);
            onInterstitialFailedToLoad();
        }
    }

    @Override public void showInterstitial(final Activity activity) {
        // With no placement configured, the request returns without any callback.
        if (m_adUnit == null) { return; }

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                try {

                    if (m_interstitialAd != null && m_interstitialAd.canPlayAd()) {
                        logDebug("show ad now");
                        // Consumption is reported before play, so the base class records it ahead
                        // of the start and end events.
                        onInterstitialConsumed();
                        m_interstitialAd.play(activity);
                    }
                    else {
                        logDebug("no ad available");
                        onInterstitialFailedToShow();
                    }
                }
                catch (Throwable err) {
                    logError("error in showInterstitial: " + err.toString(), err);
                    onInterstitialFailedToShow();
                }
            }
        });
    }

    // local stuff

    private InterstitialAdListener getAdCallback() {
        // Each callback first drops events whose placement id differs from m_adUnit, so loads or
        // plays of other placements do not change this provider's state.
        return new InterstitialAdListener() {

            @Override public void onAdLoaded(BaseAd ad) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                logDebug("onAdLoad: " + ad.getPlacementId());
                onInterstitialLoaded();
            }

            @Override public void onAdEnd(BaseAd ad) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                logDebug("onAdEnd: " + ad.getPlacementId());
                onInterstitialClosed();
            }

            @Override public void onAdStart(BaseAd ad) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                logDebug("onAdStart: " + ad.getPlacementId());
                onInterstitialOpened();
            }

            // Impressions and leaving the app are only logged and change no provider state.
            @Override
            public void onAdImpression(BaseAd baseAd) {
                if (m_adUnit == null || !m_adUnit.equals(baseAd.getPlacementId())) { return; }
                logDebug("onAdViewed: " + baseAd.getPlacementId());
            }

            @Override public void onAdClicked(BaseAd ad) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                logDebug("onAdClick: " + ad.getPlacementId());
                onInterstitialTapped();
            }

            @Override public void onAdLeftApplication(BaseAd ad) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                logDebug("onAdLeftApplication: " + ad.getPlacementId());
            }

            @Override public void onAdFailedToLoad(BaseAd ad, VungleError vungleError) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                // A load failure is reported whether or not an error object came with it; the
                // error only changes the log text.
                if (vungleError != null) {
                    logDebug("onError(load): " + ad.getPlacementId() + ", reason: " + vungleError.getMessage());
                } else {
                    logDebug("onError(load): " + ad.getPlacementId());
                }
                onInterstitialFailedToLoad();
            }

            @Override public void onAdFailedToPlay(BaseAd ad, VungleError vungleError) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                if (vungleError != null) {
                    logDebug("onError(play): " + ad.getPlacementId() + ", reason: " + vungleError.getMessage());
                } else {
                    logDebug("onError(play): " + ad.getPlacementId());
                }
                // A playback failure ends as a failed show, the same as an unready ad in
                // showInterstitial.
                onInterstitialFailedToShow();
            }
        };
    }
}
