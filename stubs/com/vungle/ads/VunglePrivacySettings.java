/* Stand-in for the Vungle (Liftoff) ads SDK: ads load and play locally, with no network. */
package com.vungle.ads;

public class VunglePrivacySettings {
    private static Boolean s_gdprStatus;

    /**
     * The consent message version is dropped and only optIn is kept, whereas the SDK records that
     * version too.
     */
    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        s_gdprStatus = optIn;
    }

    /** The last status set, or null when none was. */
    public static Boolean getGDPRStatus() {
        return s_gdprStatus;
    }
}
