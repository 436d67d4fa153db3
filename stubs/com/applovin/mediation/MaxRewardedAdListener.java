/* Stand-in for the AppLovin MAX SDK: ads load and show locally, with no network. */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
