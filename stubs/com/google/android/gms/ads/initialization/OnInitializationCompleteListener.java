/* Stand-in for the Google Mobile Ads SDK: it starts locally, with no network and no mediation adapters. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
