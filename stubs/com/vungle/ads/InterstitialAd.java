/* Stand-in for the Vungle (Liftoff) ads SDK: ads load and play locally, with no network. */
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {
    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }

    public void setAdListener(InterstitialAdListener listener) {
        m_listener = listener;
    }
}
