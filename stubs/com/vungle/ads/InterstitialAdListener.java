/* Stand-in for the Vungle (Liftoff) ads SDK: ads load and play locally, with no network. */
package com.vungle.ads;

public interface InterstitialAdListener extends BaseAdListener {
}
