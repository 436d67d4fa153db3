/*
 * Plays the app's role in the ad tests. Static helpers set manifest metadata, launch MainActivity
 * under Robolectric and drain the main looper. An instance acts as the manager's listener and
 * turns each event into a string, so tests can compare whole event sequences with assertEquals.
 * launchWithAds does the one-time manager setup, guarded by a static flag, and then points the
 * listener at the current test's instance.
 */
package com.dorrelio.admanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.dorrelio.admanager.provider.CoreProvider;
import com.dorrelio.admanager.provider.ProviderManager;
import com.dorrelio.mahjong.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the ad manager in tests: its activity, its manifest flags and a listener that
 * records the events it hears.
 */
public class AdTestApp implements ProviderManager.EventListener
{
    /**
     * Static because ProviderManager is a singleton; registering the providers a second time would
     * add duplicates to its list.
     */
    private static boolean s_adsStarted;

    private final List<String> m_events = new ArrayList<String>();

    /** Sets the manifest's dg_ad_mediation flag, as the app's manifest would. */
    public static void setAdMediation(int value)
    {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putInt("dg_ad_mediation", value);
        // Replaces the whole metadata bundle, so any key set earlier in the test is dropped.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    public static Activity launch()
    {
        // setup() drives the activity through create, start and resume, so the store has already
        // had its lifecycle calls.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Launches the activity and listens to the manager. The first call in the process (each test
     * class has its own) also sets the manager up as the app does at its start.
     */
    public Activity launchWithAds(boolean userConsent, String config, CoreProvider... providers) throws JSONException
    {
        Activity activity = launch();
        ProviderManager manager = ProviderManager.getInstance();
        if (!s_adsStarted)
        {
            s_adsStarted = true;
            // On the first call the manager's list is still empty at this point, so the value is
            // only stored, ahead of the providers' registration and initialization.
            manager.setUserConsent(activity, userConsent);
            for (CoreProvider provider : providers)
            {
                manager.registerProvider(provider);
            }
            manager.initialize(activity, new JSONObject(config));
        }
        // Done on every call, so each test's new instance receives the events even though setup
        // ran once.
        manager.setEventListener(this);
        // Runs whatever setup posted to the main looper before the test starts asserting.
        idle();
        return activity;
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events heard since the last call, after the main looper has run what it holds. */
    public List<String> events()
    {
        // Idling first delivers callbacks still queued on the main looper, so events posted
        // asynchronously are counted.
        idle();
        List<String> events = new ArrayList<String>(m_events);
        m_events.clear();
        return events;
    }

    @Override public void onInterstitialOpened() { m_events.add("interstitialOpened"); }
    @Override public void onInterstitialClosed() { m_events.add("interstitialClosed"); }
    @Override public void onInterstitialTapped() { m_events.add("interstitialTapped"); }
    @Override public void onInterstitialFailedToShow() { m_events.add("interstitialFailedToShow"); }
    /**
     * Revenue events carry the ad unit id so tests can tell which unit paid; the rewarded one uses
     * the bare "revenue:" prefix.
     */
    @Override public void onInterstitialRevenuePaid(MaxAd ad) { m_events.add("interstitialRevenue:" + ad.getAdUnitId()); }
    @Override public void onRewardedAdShowRequest() { m_events.add("rewardedAdShowRequest"); }
    @Override public void onRewardedAdOpened() { m_events.add("rewardedAdOpened"); }
    @Override public void onRewardedAdClosed() { m_events.add("rewardedAdClosed"); }
    @Override public void onRewardedAdTapped() { m_events.add("rewardedAdTapped"); }
    @Override public void onRewardedAdFailedToShow() { m_events.add("rewardedAdFailedToShow"); }
    @Override public void onRewardGranted() { m_events.add("rewardGranted"); }
    @Override public void onRewardedAdRevenuePaid(MaxAd ad) { m_events.add("revenue:" + ad.getAdUnitId()); }
}
