/* Stand-in for the Vungle (Liftoff) ads SDK: ads load and play locally, with no network. */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One placement's ad: load fails until VungleAds is initialized or when the placement is empty;
 * a loaded ad plays once. Every answer is posted to the main looper.
 */
public abstract class BaseAd {
    private final String m_placementId;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    BaseAdListener m_listener;
    private boolean m_playable;

    BaseAd(Context context, String placementId, AdConfig adConfig) {
        m_placementId = placementId;
    }

    public String getPlacementId() {
        return m_placementId;
    }

    public boolean canPlayAd() {
        return m_playable;
    }

    /**
     * adMarkup is ignored and no network is used, whereas real loads can fail for lack of fill.
     */
    public void load(String adMarkup) {
        m_mainHandler.post(new Runnable() {
            public void run() {
                if (!VungleAds.isInitialized() || m_placementId.isEmpty()) {
                    m_listener.onAdFailedToLoad(BaseAd.this, new VungleError("cannot load " + m_placementId));
                } else {
                    m_playable = true;
                    m_listener.onAdLoaded(BaseAd.this);
                }
            }
        });
    }

    /**
     * Nothing plays on screen: onAdEnd follows at once.
     */
    public void play(Context context) {
        final boolean playing = m_playable;
        m_playable = false;
        m_mainHandler.post(new Runnable() {
            public void run() {
                if (!playing) {
                    m_listener.onAdFailedToPlay(BaseAd.this, new VungleError("nothing to play"));
                    return;
                }
                m_listener.onAdStart(BaseAd.this);
                m_listener.onAdImpression(BaseAd.this);
                onPlayed();
                m_listener.onAdEnd(BaseAd.this);
            }
        });
    }

    /** Runs between onAdImpression and onAdEnd. */
    void onPlayed() {
    }
}
