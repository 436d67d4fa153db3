/*
 * Tracks one ad slot's progress for a network through three flags: initialized, loading and
 * loaded. Subclass reports move the flags. ProviderManager reads m_loaded and calls fetchIfIdle,
 * so a fetch starts only when the provider is initialized, no load is running and no ad is held.
 */
package com.dorrelio.admanager.provider;

/**
 * Base of the interstitial and rewarded providers: keeps the state that their reports set.
 */
public abstract class AdProvider extends Provider
{
    boolean m_initialized;
    boolean m_loading;
    boolean m_loaded;

    public abstract void fetchAd();

    void reportInitialized()
    {
        m_initialized = true;
        fetchAd();
    }

    void reportLoading()
    {
        m_loading = true;
    }

    void reportLoadResult(boolean loaded)
    {
        m_loading = false;
        m_loaded = loaded;
    }

    void reportConsumed()
    {
        m_loaded = false;
    }

    void fetchIfIdle()
    {
        if (m_initialized && !m_loading && !m_loaded)
        {
            fetchAd();
        }
    }
}
