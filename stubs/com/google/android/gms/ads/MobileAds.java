/* Stand-in for the Google Mobile Ads SDK: it starts locally, with no network and no mediation adapters. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    public static void initialize(Context context) {
        initialize(context, null);
    }

    /** The listener hears on the main looper, with one status: the SDK's own. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final long started = SystemClock.uptimeMillis();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AdapterStatus sdkStatus = new AdapterStatus((int) (SystemClock.uptimeMillis() - started));
                if (listener != null) {
                    listener.onInitializationComplete(new InitializationStatus(
                            Collections.singletonMap(MobileAds.class.getName(), sdkStatus)));
                }
            }
        });
    }
}
