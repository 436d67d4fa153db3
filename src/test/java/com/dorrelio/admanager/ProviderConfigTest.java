/*
 * Sets enabled to false in both networks' sections and registers Vungle before AppLovin, to check
 * the gate in ProviderManager.initialize. Vungle stays uninitialized and ignores consent, while
 * AppLovin is initialized anyway, which can only happen because that provider forces itself on.
 * The second test checks that with nothing loaded both show calls return false and emit no events.
 */
package com.dorrelio.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.dorrelio.admanager.adapter.applovin.AppLovinCoreProvider;
import com.dorrelio.admanager.adapter.vungle.VungleCoreProvider;
import com.dorrelio.admanager.provider.ProviderManager;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VunglePrivacySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Sections that switch a network off, and ad units that cannot load.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderConfigTest
{
    private final AdTestApp m_app = new AdTestApp();
    private Activity m_activity;

    @Before
    public void setUp() throws Exception
    {
        m_activity = m_app.launchWithAds(false, "{"
                + "\"applovin\": {\"enabled\": false, \"sdk_key\": \"forced-key\", \"interstitial_adunit\": \"\"},"
                + "\"vungle\": {\"enabled\": false, \"app_id\": \"vungle-app\", \"interstitial_placement\": \"inter\"}}",
                new VungleCoreProvider(), new AppLovinCoreProvider());
    }

    @Test
    public void disabledNetworkStaysOffUnlessForced()
    {
        assertFalse(VungleAds.isInitialized());
        // The consent change still reaches every core provider, and Vungle's privacy status
        // staying null shows the uninitialized provider passes nothing on.
        ProviderManager.getInstance().setUserConsent(m_activity, true);
        assertNull(VunglePrivacySettings.getGDPRStatus());

        assertTrue(AppLovinSdk.getInstance("forced-key", new AppLovinSdkSettings(m_activity), m_activity).isInitialized());
    }

    @Test
    public void nothingLoadedShowsNothing()
    {
        assertFalse(ProviderManager.getInstance().showInterstitial(m_activity));
        assertFalse(ProviderManager.getInstance().showRewardedAd(m_activity));
        // Failed show calls produce no listener events, only the false return.
        assertEquals(Arrays.asList(), m_app.events());
    }
}
