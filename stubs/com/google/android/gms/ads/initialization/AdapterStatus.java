/* Stand-in for the Google Mobile Ads SDK: it starts locally, with no network and no mediation adapters. */
package com.google.android.gms.ads.initialization;

public class AdapterStatus {
    private final int m_latency;

    public AdapterStatus(int latency) {
        m_latency = latency;
    }

    /** Milliseconds the adapter's start took. */
    public int getLatency() {
        return m_latency;
    }
}
