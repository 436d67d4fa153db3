/*
 * Runs the adapters with the manifest's dg_ad_mediation flag set to 1 and consent first refused.
 * The AppLovin section has a key and an interstitial unit; the Vungle section has only an app id.
 * The tests check that under mediation no provider starts its SDK or loads an ad. They also check
 * that AdmobCommon holds listeners until its start completes and then calls each one once.
 */
package com.dorrelio.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.dorrelio.admanager.adapter.admob.AdmobCommon;
import com.dorrelio.admanager.adapter.applovin.AppLovinCoreProvider;
import com.dorrelio.admanager.adapter.vungle.VungleCoreProvider;
import com.dorrelio.admanager.provider.ProviderManager;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VunglePrivacySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An app whose manifest sets dg_ad_mediation: the networks' SDKs are started by mediation, not
 * by their providers.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest
{
    private Activity m_activity;

    @Before
    public void setUp() throws Exception
    {
        // Set before launching, so the activity and the providers see the flag from the start.
        AdTestApp.setAdMediation(1);
        m_activity = new AdTestApp().launchWithAds(false,
                "{\"applovin\": {\"sdk_key\": \"mediated-key\", \"interstitial_adunit\": \"inter\"}, \"vungle\": {\"app_id\": \"vungle-app\"}}",
                new AppLovinCoreProvider(), new VungleCoreProvider());
    }

    @Test
    public void providersStartNoSdk()
    {
        ProviderManager manager = ProviderManager.getInstance();
        // Consent is granted after setup; the null GDPR status below shows it never reached
        // Vungle.
        manager.setUserConsent(m_activity, true);

        assertFalse(AppLovinSdk.getInstance("mediated-key", new AppLovinSdkSettings(m_activity), m_activity).isInitialized());
        assertFalse(manager.showInterstitial(m_activity));
        // without placements Vungle is left alone, consent included
        assertFalse(VungleAds.isInitialized());
        assertNull(VunglePrivacySettings.getGDPRStatus());
    }

    @Test
    public void admobListenersHearOnceBeforeOrAfterCompletion()
    {
        final List<String> heard = new ArrayList<String>();
        AdmobCommon.initialize(m_activity, () -> heard.add("first"));
        AdmobCommon.initialize(m_activity, () -> heard.add("queued"));
        // Neither listener has run yet; both wait until the looper is idled.
        assertEquals(Arrays.asList(), heard);

        // Completes the start: the two waiting listeners run in order, and "late", added
        // afterwards, runs on the next idle.
        AdTestApp.idle();
        AdmobCommon.initialize(m_activity, () -> heard.add("late"));
        AdTestApp.idle();
        assertEquals(Arrays.asList("first", "queued", "late"), heard);
    }
}
