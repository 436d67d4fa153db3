/*
 * Starts the AppLovin SDK as a core ad provider and connects it to its interstitial and rewarded
 * sub-providers. registerSubProviders must run before initialize, because initialize dereferences
 * both sub-providers to hand them the new SDK instance. When the SDK later reports completion,
 * initialize's callback tells each sub-provider the network is ready. Manifest meta-data decides
 * whether the SDK is started at all and whether the MAX mediation provider is selected. Consent
 * goes to AppLovin privacy settings at start-up, and later setUserConsent calls forward it once
 * initialize has reached that point.
 */
package com.dorrelio.admanager.adapter.applovin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.dorrelio.admanager.provider.CoreProvider;
import com.dorrelio.admanager.provider.ProviderManager;

import org.json.JSONObject;

public class AppLovinCoreProvider extends CoreProvider
{
    /**
     * Both sub-provider fields are assigned only in registerSubProviders; initialize uses them
     * without a null check.
     */
    private AppLovinInterstitialProvider m_interstitialProvider;
    private AppLovinRewardedAdProvider m_rewardedProvider;
    /**
     * Becomes true only after a non-null sdk_key has been read, and gates later consent updates.
     */
    private boolean m_setUserConsent;
    private AppLovinSdk m_sdk;

    @Override
    public void registerSubProviders()
    {
        m_interstitialProvider = new AppLovinInterstitialProvider();
        ProviderManager.getInstance().registerProvider(m_interstitialProvider);
        m_rewardedProvider = new AppLovinRewardedAdProvider();
        ProviderManager.getInstance().registerProvider(m_rewardedProvider);
    }

    @Override
    public void initialize(final Activity activity, JSONObject json)
    {
        logDebugSecret("initialize with: " + json.toString());
        // Without an sdk_key nothing happens, so the interstitial sub-provider never receives an
        // SDK instance and stays disabled.
        if (json.has("sdk_key"))
        {
            try
            {
                String sdkKey = json.getString("sdk_key");
                if (sdkKey != null)
                {
                    // Consent is applied before any SDK instance is created, using the value
                    // ProviderManager currently holds.
                    AppLovinPrivacySettings.setHasUserConsent(ProviderManager.getInstance().getUserConsent(), activity);
                    m_setUserConsent = true;
                    int useMediation = 0;
                    int useMaxMediation = 0;
                    // Both flags stay 0 if the meta-data lookup fails, which leads to a normal
                    // start without MAX.
                    try
                    {
                        ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                        useMediation = ai.metaData.getInt("dg_ad_mediation", 0);
                        useMaxMediation = ai.metaData.getInt("dg_max_mediation", 0);
                    }
                    catch (Exception ignored)
                    {
                    }
                    // Example: dg_ad_mediation 1 with dg_max_mediation 0 returns here with no SDK
                    // created, though consent is already set; 1 and 1 continue with "max"; 0 and 0
                    // continue without it.
                    if (useMediation != 0 && useMaxMediation == 0)
                    {
                        return;
                    }

                    // The mediation provider is set through getInstance(activity) before the
                    // key-specific instance below is obtained.
                    if (useMaxMediation != 0)
                    {
                        AppLovinSdk.getInstance(activity).setMediationProvider( "max" );
                    }

                    m_sdk = AppLovinSdk.getInstance( sdkKey, new AppLovinSdkSettings( activity.getApplicationContext() ), activity.getApplicationContext() );
                    // The instance is handed over before initializeSdk, so it is already in place
                    // when the completion callback asks the sub-providers to build their ads.
                    m_interstitialProvider.setSdkInstance(m_sdk);
                    m_rewardedProvider.setSdkInstance(m_sdk);

                    m_sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener()
                    {
                        @Override
                        public void onSdkInitialized(AppLovinSdkConfiguration configuration)
                        {
                            logDebug("onSdkInitialized");
                            m_interstitialProvider.onNetworkInitialized();
                            m_rewardedProvider.onNetworkInitialized();
                        }
                    });
                }
            }
            catch (Throwable e)
            {
                // Any failure, such as a JSON error or an SDK exception, is logged and not
                // rethrown.
                logError("error initializing: " + e.toString(), e);
            }
        }
    }

    @Override
    public void setUserConsent(Activity activity, boolean hasUserConsentIABTCF)
    {
        try
        {
            // Consent changes before initialize has applied consent once are dropped; the start-up
            // value then comes from ProviderManager instead.
            if (m_setUserConsent)
            {
                AppLovinPrivacySettings.setHasUserConsent(hasUserConsentIABTCF, activity);
            }
        }
        catch (Throwable e)
        {
            logError("error in setUserConsent: " + e.toString(), e);
        }
    }

    @Override
    public boolean forceEnable()
    {
        return true;
    }

    @Override
    public String getId()
    {
        // Returns the same id as AppLovinInterstitialProvider.
        return "applovin";
    }
}
