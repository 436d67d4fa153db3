/*
 * Exercises the Vungle adapter through ProviderManager after one setup with consent granted and
 * both placements configured. The tests check that the SDK starts and receives the consent, that
 * later consent changes follow, and that each ad type plays on its placement and is ready again
 * afterwards. A reflective helper builds a second provider and feeds its private callback an ad
 * from a different placement, to show that such ads raise no events.
 */
package com.dorrelio.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorrelio.admanager.adapter.vungle.VungleCoreProvider;
import com.dorrelio.admanager.adapter.vungle.VungleInterstitialProvider;
import com.dorrelio.admanager.adapter.vungle.VungleRewardedAdProvider;
import com.dorrelio.admanager.provider.Provider;
import com.dorrelio.admanager.provider.ProviderManager;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAdListener;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VunglePrivacySettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Vungle registered and initialized once, as the app does at its start.
 */
@RunWith(RobolectricTestRunner.class)
public class VungleTest
{
    private static final String CONFIG =
            "{\"vungle\": {\"app_id\": \"vungle-app\", \"interstitial_placement\": \"inter\", \"rewarded_placement\": \"reward\"}}";
    private final AdTestApp m_app = new AdTestApp();
    private Activity m_activity;

    @Before
    public void setUp() throws Exception
    {
        m_activity = m_app.launchWithAds(true, CONFIG, new VungleCoreProvider());
    }

    /** Starts an ad of another placement through the listener the provider gives its own ads. */
    private void startAdOfAnotherPlacement(Provider provider) throws Exception
    {
        // The new provider is initialized with the same section but never registered. Its
        // callbacks would still reach the manager's listener, so an empty event list afterwards
        // shows the foreign placement was ignored.
        provider.initialize(m_activity, new JSONObject(CONFIG).getJSONObject("vungle"));
        // getDeclaredMethod finds only methods declared on the concrete class itself, so
        // getAdCallback must live in each Vungle provider class.
        Method getAdCallback = provider.getClass().getDeclaredMethod("getAdCallback");
        getAdCallback.setAccessible(true);
        ((BaseAdListener) getAdCallback.invoke(provider)).onAdStart(new InterstitialAd(m_activity, "other", new AdConfig()));
    }

    @Test
    public void setupStartsTheSdkAndSendsConsent()
    {
        assertTrue(VungleAds.isInitialized());
        // Consent granted at setup arrives as a GDPR status of TRUE.
        assertEquals(Boolean.TRUE, VunglePrivacySettings.getGDPRStatus());

        ProviderManager.getInstance().setUserConsent(m_activity, false);
        assertEquals(Boolean.FALSE, VunglePrivacySettings.getGDPRStatus());
    }

    @Test
    public void interstitialPlaysOnItsPlacement() throws Exception
    {
        assertTrue(ProviderManager.getInstance().showInterstitial(m_activity));
        assertEquals(Arrays.asList("interstitialOpened", "interstitialClosed"), m_app.events());
        assertTrue(ProviderManager.getInstance().showInterstitial(m_activity));
        // Drains the second show's events, so the assertion below sees only what the foreign ad
        // produces.
        m_app.events();

        startAdOfAnotherPlacement(new VungleInterstitialProvider());
        assertEquals(Arrays.asList(), m_app.events());
    }

    @Test
    public void rewardedAdPlaysOnItsPlacement() throws Exception
    {
        assertTrue(ProviderManager.getInstance().showRewardedAd(m_activity));
        assertEquals(Arrays.asList("rewardedAdShowRequest", "rewardedAdOpened", "rewardGranted", "rewardedAdClosed"), m_app.events());
        assertTrue(ProviderManager.getInstance().showRewardedAd(m_activity));
        m_app.events();

        startAdOfAnotherPlacement(new VungleRewardedAdProvider());
        assertEquals(Arrays.asList(), m_app.events());
    }
}
