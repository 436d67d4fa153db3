/* Stand-in for the AppLovin MAX SDK: ads load and show locally, with no network. */
package com.applovin.mediation;

public class MaxAd {
    private final String m_adUnitId;

    public MaxAd(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return m_adUnitId;
    }
}
