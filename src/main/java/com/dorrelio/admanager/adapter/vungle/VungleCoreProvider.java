/*
 * Sets up the Vungle SDK once for the app and passes its initialization result to the interstitial
 * and rewarded sub-providers it creates and registers. registerSubProviders must run before
 * initialize, since the init success callback calls both sub-providers. Initialization needs an
 * "app_id" plus at least one placement key, and the SDK start is skipped when the app manifest
 * declares a nonzero "dg_ad_mediation" value. Consent is pushed to the SDK as GDPR status both at
 * setup and on later changes.
 */
package com.dorrelio.admanager.adapter.vungle;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorrelio.admanager.provider.CoreProvider;
import com.dorrelio.admanager.provider.ProviderManager;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;

import org.json.JSONObject;

public class VungleCoreProvider extends CoreProvider {

    private VungleInterstitialProvider m_interstitialProvider;
    private VungleRewardedAdProvider m_rewardedAdProvider;
    
    /**
     * Set once initialize has an app id and a placement, before the manifest check, so consent
     * updates still reach the SDK when SDK setup is left to mediation.
     */
    private boolean m_initialized;
    
    @Override public String getId() { return "vungle"; }
    
    @Override public void registerSubProviders() {
        m_interstitialProvider = new VungleInterstitialProvider();
        ProviderManager.getInstance().registerProvider(m_interstitialProvider);

        m_rewardedAdProvider = new VungleRewardedAdProvider();
        ProviderManager.getInstance().registerProvider(m_rewardedAdProvider);
    }

    @Override public void initialize(Activity activity, JSONObject providerConfig) {
        logDebugSecret("initialize with: " + providerConfig.toString());
        
        if (providerConfig.has("app_id")) {
            try {
                final String appId = providerConfig.getString("app_id");
                if (appId != null) {
                    // For example, a config with only "app_id" stops here, leaving m_initialized
                    // false and the SDK not started.
                    final boolean hasSub = providerConfig.has("interstitial_placement") || 
                            providerConfig.has("rewarded_placement");
                    
                    if (hasSub == false) {
                        logDebug("no placements configured");
                        return;
                    }

                    m_initialized = true;

                    try {
                        // A missing metaData bundle makes the getInt call throw, which the catch
                        // below treats the same as a zero value.
                        ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                        Bundle bundle = ai.metaData;
                        int mediationType = bundle.getInt("dg_ad_mediation", 0);

                        // a mediation type in the manifest metadata means the SDK is set up elsewhere
                        if (mediationType != 0) {
                            return;
                        }
                    } catch (Exception e) {
                        // missing metadata: continue with the normal setup
                    }
                    InitializationListener initializationListener = new InitializationListener() {
                        @Override
                        public void onSuccess() {
                            logDebug("init: onSuccess");

                            // This is where both sub-providers are told the network is ready;
                            // onError only logs, so after a failed init neither is told.
                            m_interstitialProvider.onNetworkInitialized();
                            m_rewardedAdProvider.onNetworkInitialized();
                        }

                        @Override
                        public void onError(VungleError e) {
                            logDebug("init: onFailure with error: " + e.getMessage());
                        }
                    };
                    // Consent from the manager is applied right after init is requested, without
                    // waiting for the listener result.
                    VungleAds.init(
                            activity.getApplicationContext(),
                            appId,
                            initializationListener
                    );
                    // GDPR consent message version "1.0.0"
                    VunglePrivacySettings.setGDPRStatus(
                            ProviderManager.getInstance().getUserConsent(), "1.0.0");
                }
            }
            catch (Throwable err) {
                logError("error initializing: " + err.toString(), err);
            }
        }
        else {
            logDebug("not initialized");
        }
    }
    
    @Override public void setUserConsent(Activity activity, boolean consent) {
        try {
            // Before initialize reaches the point where it sets the flag, the call is dropped.
            if (m_initialized == false) {
                return;
            }

            // GDPR consent message version "1.0.0"
            VunglePrivacySettings.setGDPRStatus(consent, "1.0.0");
        }
        catch (Throwable err) {
            logError("error in setUserConsent: " + err.toString(), err);
        }
    }
}
