/*
 * Static pass-throughs to android.util.Log at verbose, debug and error levels, so the ad code logs
 * without calling the platform class directly.
 */
package com.dorrelio.admanager.utils;

/**
 * The ad manager's log calls, over android.util.Log.
 */
public class Log
{
    public static void v(String tag, String msg)
    {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        android.util.Log.e(tag, msg, tr);
    }
}
