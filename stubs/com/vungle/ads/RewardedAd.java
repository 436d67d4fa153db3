/* Stand-in for the Vungle (Liftoff) ads SDK: ads load and play locally, with no network. */
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseAd {
    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public void setAdListener(RewardedAdListener listener) {
        m_listener = listener;
    }

    @Override
    void onPlayed() {
        ((RewardedAdListener) m_listener).onAdRewarded(this);
    }
}
