/*
 * Holds one process-wide registry of ad providers and routes calls between the app and them. The
 * app registers core providers, may set consent and a listener, and then calls initialize with a
 * JSON object keyed by provider id. Later, showInterstitial and showRewardedAd pick the first
 * provider that holds a loaded ad. The list's insertion order sets both initialization order and
 * show priority. Providers reach the listener through getInstance(), so every provider shares one
 * manager.
 */
package com.dorrelio.admanager.provider;

import android.app.Activity;

import com.applovin.mediation.MaxAd;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad manager's entry: providers are registered in order, initialized from one config with a
 * section per network id, and asked in that order to show their loaded ads.
 */
public class ProviderManager
{
    /**
     * The app's ad events; each method does nothing unless the app overrides it.
     */
    public interface EventListener
    {
        default void onInterstitialOpened() {}
        default void onInterstitialClosed() {}
        default void onInterstitialTapped() {}
        default void onInterstitialFailedToShow() {}
        default void onInterstitialRevenuePaid(MaxAd ad) {}
        default void onRewardedAdShowRequest() {}
        default void onRewardedAdOpened() {}
        default void onRewardedAdClosed() {}
        default void onRewardedAdTapped() {}
        default void onRewardedAdFailedToShow() {}
        default void onRewardGranted() {}
        default void onRewardedAdRevenuePaid(MaxAd ad) {}
    }

    private static ProviderManager s_instance;

    /**
     * Both initialize and loadedProvider walk this list front to back, so an earlier network wins
     * when several hold an ad.
     */
    private final List<Provider> m_providers = new ArrayList<Provider>();
    private boolean m_userConsent;
    /**
     * Starts as a listener whose default methods do nothing, so providers can call it before the
     * app sets one.
     */
    private EventListener m_eventListener = new EventListener() {};

    public static synchronized ProviderManager getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new ProviderManager();
        }
        return s_instance;
    }

    /**
     * A core provider's sub-providers are registered right after it.
     */
    public void registerProvider(Provider provider)
    {
        m_providers.add(provider);
        if (provider instanceof CoreProvider)
        {
            ((CoreProvider) provider).registerSubProviders();
        }
    }

    public void initialize(Activity activity, JSONObject config)
    {
        for (Provider provider : m_providers)
        {
            JSONObject section = config.optJSONObject(provider.getId());
            // A missing section skips the provider even when forceEnable is true. "enabled"
            // defaults to true, so a section of {} initializes the provider, while {"enabled":
            // false} initializes only a provider that forces itself on.
            if (section != null && (section.optBoolean("enabled", true) || provider.forceEnable()))
            {
                provider.initialize(activity, section);
            }
        }
    }

    public boolean getUserConsent()
    {
        return m_userConsent;
    }

    public void setUserConsent(Activity activity, boolean hasUserConsent)
    {
        // The flag is stored first so getUserConsent already returns the new value. Only core
        // providers already in the list are told; a provider registered afterwards hears nothing
        // from this call.
        m_userConsent = hasUserConsent;
        for (Provider provider : m_providers)
        {
            if (provider instanceof CoreProvider)
            {
                ((CoreProvider) provider).setUserConsent(activity, hasUserConsent);
            }
        }
    }

    public EventListener getEventListener()
    {
        return m_eventListener;
    }

    public void setEventListener(EventListener listener)
    {
        // Null is replaced by a fresh no-op listener, which keeps getEventListener from ever
        // returning null.
        m_eventListener = (listener != null) ? listener : new EventListener() {};
    }

    public boolean showInterstitial(Activity activity)
    {
        InterstitialProvider provider = loadedProvider(InterstitialProvider.class);
        if (provider == null)
        {
            return false;
        }
        provider.showInterstitial(activity);
        return true;
    }

    public boolean showRewardedAd(Activity activity)
    {
        RewardedAdProvider provider = loadedProvider(RewardedAdProvider.class);
        if (provider == null)
        {
            return false;
        }
        provider.showRewardedAd(activity);
        return true;
    }

    /**
     * The first provider of the type that holds a loaded ad; with none, every idle one fetches.
     */
    private <T extends AdProvider> T loadedProvider(Class<T> type)
    {
        for (Provider provider : m_providers)
        {
            if (type.isInstance(provider) && ((AdProvider) provider).m_loaded)
            {
                return type.cast(provider);
            }
        }
        // Reached only when no provider of the type holds an ad. Each such provider that is
        // initialized and neither loading nor loaded starts a fetch, so a later call may succeed,
        // but this call still returns null.
        for (Provider provider : m_providers)
        {
            if (type.isInstance(provider))
            {
                ((AdProvider) provider).fetchIfIdle();
            }
        }
        return null;
    }
}
