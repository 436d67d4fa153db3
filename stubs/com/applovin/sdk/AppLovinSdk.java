/* Stand-in for the AppLovin MAX SDK: ads load and show locally, with no network. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** One instance per SDK key; initializeSdk answers on the main looper. */
public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final Map<String, AppLovinSdk> s_instances = new HashMap<String, AppLovinSdk>();

    private final String m_sdkKey;
    private String m_mediationProvider;
    private boolean m_initialized;

    private AppLovinSdk(String sdkKey) {
        m_sdkKey = sdkKey;
    }

    /** The instance for the key given in the app's manifest; none is given here. */
    public static AppLovinSdk getInstance(Context context) {
        return getInstance("", null, context);
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = s_instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey);
            s_instances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public String getSdkKey() {
        return m_sdkKey;
    }

    public void setMediationProvider(String mediationProvider) {
        m_mediationProvider = mediationProvider;
    }

    public String getMediationProvider() {
        return m_mediationProvider;
    }

    public boolean isInitialized() {
        return m_initialized;
    }

    /**
     * This always succeeds at once without network, whereas the real SDK contacts AppLovin's
     * servers and can take time.
     */
    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                m_initialized = true;
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }
}
