/* Stand-in for the Vungle (Liftoff) ads SDK: ads load and play locally, with no network. */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VungleAds {
    private static boolean s_initialized;

    /** Answers on the main looper: onSuccess, or onError when the app id is empty. */
    public static void init(Context context, final String appId, final InitializationListener listener) {
        // Success here rests only on the app id being non-empty, and the reply is posted to the
        // main looper; the real SDK checks the id against its servers before answering.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (appId.isEmpty()) {
                    listener.onError(new VungleError("no app id"));
                } else {
                    s_initialized = true;
                    listener.onSuccess();
                }
            }
        });
    }

    public static boolean isInitialized() {
        return s_initialized;
    }
}
