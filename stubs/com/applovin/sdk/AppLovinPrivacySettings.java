/* Stand-in for the AppLovin MAX SDK: ads load and show locally, with no network. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean s_hasUserConsent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        s_hasUserConsent = hasUserConsent;
    }

    public static boolean hasUserConsent(Context context) {
        return s_hasUserConsent;
    }
}
