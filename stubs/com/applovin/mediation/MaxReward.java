/* Stand-in for the AppLovin MAX SDK: ads load and show locally, with no network. */
package com.applovin.mediation;

public class MaxReward {
}
