/*
 * Exercises the AppLovin adapter through ProviderManager after one setup with consent granted and
 * both ad units configured. The tests check that the SDK starts under the configured key and
 * receives the consent, and that later consent changes reach it. They also check that showing an
 * interstitial or a rewarded ad yields the expected event sequence and leaves another ad ready.
 */
package com.dorrelio.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.dorrelio.admanager.adapter.applovin.AppLovinCoreProvider;
import com.dorrelio.admanager.provider.ProviderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * AppLovin registered and initialized once, as the app does at its start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLovinTest
{
    private final AdTestApp m_app = new AdTestApp();
    private Activity m_activity;

    @Before
    public void setUp() throws Exception
    {
        m_activity = m_app.launchWithAds(true,
                "{\"applovin\": {\"sdk_key\": \"sdk-key\", \"interstitial_adunit\": \"inter-unit\", \"rewarded_adunit\": \"reward-unit\"}}",
                new AppLovinCoreProvider());
    }

    @Test
    public void setupStartsTheSdkWithTheStoredConsent()
    {
        // Uses the sdk_key from the config, and the assertion expects that instance to be
        // initialized.
        AppLovinSdk sdk = AppLovinSdk.getInstance("sdk-key", new AppLovinSdkSettings(m_activity), m_activity);
        assertTrue(sdk.isInitialized());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(m_activity));

        // Goes through the manager, which forwards the change to every core provider, here only
        // the AppLovin one.
        ProviderManager.getInstance().setUserConsent(m_activity, false);
        assertFalse(AppLovinPrivacySettings.hasUserConsent(m_activity));
    }

    @Test
    public void interstitialShowsAndTheNextOneLoads()
    {
        assertTrue(ProviderManager.getInstance().showInterstitial(m_activity));
        assertEquals(Arrays.asList("interstitialOpened", "interstitialRevenue:inter-unit", "interstitialClosed"), m_app.events());

        // A second success needs an ad loaded after the first one closed; onInterstitialClosed
        // starts that fetch.
        assertTrue(ProviderManager.getInstance().showInterstitial(m_activity));
        assertEquals(Arrays.asList("interstitialOpened", "interstitialRevenue:inter-unit", "interstitialClosed"), m_app.events());
    }

    @Test
    public void rewardedAdShowsAndRewards()
    {
        assertTrue(ProviderManager.getInstance().showRewardedAd(m_activity));
        assertEquals(Arrays.asList("rewardedAdShowRequest", "rewardedAdOpened", "revenue:reward-unit", "rewardGranted", "rewardedAdClosed"),
                m_app.events());
        // Same check for rewarded ads: closing the first ad must leave another one loaded.
        assertTrue(ProviderManager.getInstance().showRewardedAd(m_activity));
    }
}
