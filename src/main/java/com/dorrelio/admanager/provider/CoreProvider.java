/*
 * Declares the two hooks ProviderManager calls on network-level providers: one when the provider
 * is registered, one whenever consent changes.
 */
package com.dorrelio.admanager.provider;

import android.app.Activity;

/**
 * Sets up one ad network and registers that network's ad providers after itself.
 */
public abstract class CoreProvider extends Provider
{
    public abstract void registerSubProviders();

    public abstract void setUserConsent(Activity activity, boolean hasUserConsent);
}
