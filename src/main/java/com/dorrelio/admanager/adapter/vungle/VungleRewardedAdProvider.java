/*
 * Wraps a single Vungle rewarded placement for the shared rewarded-ad provider base, turning
 * Vungle listener events, including the reward grant, into its callbacks. initialize records the
 * placement and activity, the core provider calls onNetworkInitialized when the SDK is ready, and
 * fetchAd then creates one RewardedAd object that later fetches reload while it cannot play.
 * showRewardedAd plays it on the UI thread, and every listener callback ignores events for any
 * other placement id.
 */
package com.dorrelio.admanager.adapter.vungle;

import android.app.Activity;

import com.dorrelio.admanager.provider.RewardedAdProvider;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleError;

import org.json.JSONObject;

public class VungleRewardedAdProvider extends RewardedAdProvider {

    /**
     * Read from "rewarded_placement"; stays null when the key is missing or unreadable, which
     * turns fetch and show into no-ops.
     */
    private String m_adUnit;
    private Activity m_activity;
    /**
     * Built by the first fetchAd and kept afterwards, so each later fetch reloads the same object.
     */
    private RewardedAd m_rewardedAd;

    @Override public String getId() { return "vungle"; }

    // lifecycle

    @Override public void initialize(Activity activity, JSONObject providerConfig) {
        logDebugSecret("initialize with: " + providerConfig.toString());

        if (providerConfig.has("rewarded_placement")) {
            try {
                m_adUnit = providerConfig.getString("rewarded_placement");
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
     * Invoked from the core provider's init success callback; it reports readiness without
     * checking that a placement was configured.
     */
    public void onNetworkInitialized() {
        try {
            logDebug("onNetworkInitialized");
            onRewardedAdInitialized();
        }
        catch (Throwable err) {
            logError("error in onNetworkInitialized: " + err.toString(), err);
        }
    }

    // rewarded ad api

    @Override public void fetchAd() {
        // Both placement and activity are required, since the activity is passed to the RewardedAd
        // constructor.
        if (m_adUnit == null || m_activity == null) { return; }
        try {
            // Only the first fetch reports loading and attaches the listener; its load result
            // arrives through that listener.
            if (m_rewardedAd == null) {
                logDebug("fetchAd");
                onRewardedAdLoading();
                m_rewardedAd = new RewardedAd(m_activity, m_adUnit, new AdConfig());
                m_rewardedAd.setAdListener(getAdCallback());
                m_rewardedAd.load(null); // no ad markup, load by placement
            }
            else if (!m_rewardedAd.canPlayAd()) {
                // A later fetch reloads only when the held ad is not playable; a playable ad stays
                // untouched and no callback fires.
                m_rewardedAd.load(null); // no ad markup, load by placement
            }
        }
        catch (Throwable err) {
            // Setup or load exceptions count as a failed load.
            logError("error in fetchAd: " + err.toString(), err);
            onRewardedAdFailedToLoad();
        }
    }

    @Override public void showRewardedAd(final Activity activity) {
        // Without a placement the request returns with no callback; the passed activity is used
        // for playback and not stored.
        if (m_adUnit == null) { return; }

        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                try {

                    if (m_rewardedAd != null && m_rewardedAd.canPlayAd()) {
                        logDebug("show ad now");
                        // Consumption and the show request are both reported before play starts
                        // the ad.
                        onRewardedAdConsumed();
                        onRewardedAdShowRequest();
                        m_rewardedAd.play(activity);
                    }
                    else {
                        // No ad object yet, or one that cannot play, ends as a failed show.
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

    // local stuff

    private RewardedAdListener getAdCallback() {
        // Each callback returns early when the event's placement id differs from m_adUnit, so only
        // this placement changes provider state.
        return new RewardedAdListener() {

            @Override
            public void onAdRewarded(BaseAd baseAd) {
                // The reward is granted from this event alone, separate from the end event that
                // closes the ad.
                if (m_adUnit == null || !m_adUnit.equals(baseAd.getPlacementId())) { return; }
                logDebug("onAdRewarded: " + baseAd.getPlacementId());
                onRewardGranted();
            }

            @Override public void onAdLoaded(BaseAd ad) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                logDebug("onAdLoad: " + ad.getPlacementId());
                onRewardedAdLoaded();
            }

            @Override public void onAdEnd(BaseAd ad) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                logDebug("onAdEnd: " + ad.getPlacementId());
                onRewardedAdClosed();
            }

            @Override public void onAdStart(BaseAd ad) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                logDebug("onAdStart: " + ad.getPlacementId());
                onRewardedAdOpened();
            }

            // Impressions and leaving the app are logged only.
            @Override
            public void onAdImpression(BaseAd baseAd) {
                if (m_adUnit == null || !m_adUnit.equals(baseAd.getPlacementId())) { return; }
                logDebug("onAdViewed: " + baseAd.getPlacementId());
            }

            @Override public void onAdClicked(BaseAd ad) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                logDebug("onAdClick: " + ad.getPlacementId());
                onRewardedAdTapped();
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
                onRewardedAdFailedToLoad();
            }

            @Override public void onAdFailedToPlay(BaseAd ad, VungleError vungleError) {
                if (m_adUnit == null || !m_adUnit.equals(ad.getPlacementId())) { return; }
                if (vungleError != null) {
                    logDebug("onError(play): " + ad.getPlacementId() + ", reason: " + vungleError.getMessage());
                } else {
                    logDebug("onError(play): " + ad.getPlacementId());
                }
                // Playback failures end as a failed show, like an unready ad in showRewardedAd.
                onRewardedAdFailedToShow();
            }
        };
    }
}
