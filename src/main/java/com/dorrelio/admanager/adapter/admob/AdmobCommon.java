/*
 * Performs one-time Google Mobile Ads initialization for the process and passes completion on to
 * every caller that registers through initialize. State lives in static fields: m_initialized
 * records that initialization was started, m_completed records that it finished, and m_listeners
 * holds callbacks queued in between. A manifest meta-data integer chooses the path. With it at
 * zero, listeners run right after MobileAds.initialize on the calling thread. Otherwise they wait
 * for the SDK's completion callback, which first logs each adapter's latency. Calls made after
 * completion have their listener invoked at once.
 */
package com.dorrelio.admanager.adapter.admob;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dorrelio.admanager.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdmobCommon
{
    private static final String TAG = "AdmobCommon";
    /**
     * Set by the first call to initialize and never cleared, so later calls only queue or notify
     * listeners.
     */
    private static boolean m_initialized;
    /**
     * True once queued listeners have been notified; a listener passed after this point is called
     * directly instead of queued.
     */
    private static boolean m_completed;
    /**
     * Listeners waiting for completion; drained by copying and then clearing when initialization
     * completes.
     */
    private static final List<AdmobCommonInitListener> m_listeners = new ArrayList<AdmobCommonInitListener>();

    public interface AdmobCommonInitListener
    {
        void onAdmobInitialized();
    }

    /**
     * The listener may be called synchronously inside this call or later from the SDK callback; a
     * null listener is accepted and simply skipped.
     */
    public static void initialize(final Activity activity, AdmobCommonInitListener listener)
    {
        synchronized (activity)
        {
            if (!m_initialized)
            {
                m_initialized = true;
                if (listener != null)
                {
                    m_listeners.add(listener);
                }
                // Stays 0 when the lookup throws, including when the application has no meta-data
                // bundle and metaData is null, which selects the direct path below.
                int useMediation = 0;
                try
                {
                    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    useMediation = ai.metaData.getInt("dg_ad_mediation", 0);
                }
                catch (Exception ignored)
                {
                }

                if (useMediation == 0)
                {
                    // No completion callback is passed here, so initialization counts as complete
                    // as soon as this call returns.
                    MobileAds.initialize(activity);
                    synchronized (activity)
                    {
                        m_completed = true;
                        // Listeners run from a snapshot taken before clearing; the lock is already
                        // held by this thread, so the nested synchronized block re-enters it.
                        List<AdmobCommonInitListener> copy = new ArrayList<AdmobCommonInitListener>(m_listeners);
                        m_listeners.clear();
                        // A listener that throws stops the rest of the snapshot from running, but
                        // the exception does not leave initialize.
                        try
                        {
                            for (AdmobCommonInitListener l : copy)
                            {
                                l.onAdmobInitialized();
                            }
                        }
                        catch (Throwable ignored)
                        {
                        }
                    }
                }
                else
                {
                    // With mediation enabled, completion waits until the SDK reports the adapter
                    // status map.
                    MobileAds.initialize(activity, new OnInitializationCompleteListener()
                    {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus)
                        {
                            // Locks the captured activity, the same object initialize locked,
                            // before touching the shared static state from the SDK's callback
                            // thread.
                            synchronized (activity)
                            {
                                m_completed = true;
                                List<AdmobCommonInitListener> copy = new ArrayList<AdmobCommonInitListener>(m_listeners);
                                m_listeners.clear();
                                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                                // Latencies are only logged; an Error while reading one entry is
                                // swallowed so the remaining entries still log and listeners still
                                // run.
                                for (String adapterClass : statusMap.keySet())
                                {
                                    try
                                    {
                                        AdapterStatus status = statusMap.get(adapterClass);
                                        if (status != null)
                                        {
                                            Log.d(TAG, "Adapter name: " + adapterClass + ", latency: " + status.getLatency());
                                        }
                                    }
                                    catch (Error ignored)
                                    {
                                    }
                                }
                                try
                                {
                                    for (AdmobCommonInitListener l : copy)
                                    {
                                        l.onAdmobInitialized();
                                    }
                                }
                                catch (Throwable ignored)
                                {
                                }
                            }
                        }
                    });
                }
            }
            else if (m_completed)
            {
                // Initialization already finished, so the listener is called straight away on the
                // caller's thread while the lock is held.
                if (listener != null)
                {
                    listener.onAdmobInitialized();
                }
            }
            else if (listener != null)
            {
                // Started but not finished: queue the listener for the completion callback to
                // drain.
                m_listeners.add(listener);
            }
        }
    }
}
