/*
 * Declares what every registered provider supplies: an id that names its config section, and an
 * initialize step that receives that section. The log helpers tag each message with the concrete
 * subclass's simple name, so messages from different adapters can be told apart.
 */
package com.dorrelio.admanager.provider;

import android.app.Activity;

import com.dorrelio.admanager.utils.Log;

import org.json.JSONObject;

/**
 * Base of every provider that ProviderManager registers. getId() names the config section the
 * provider is initialized with.
 */
public abstract class Provider
{
    public abstract String getId();

    public abstract void initialize(Activity activity, JSONObject config);

    /**
     * A provider that returns true is initialized even when its section says "enabled": false.
     */
    public boolean forceEnable()
    {
        return false;
    }

    protected void logDebug(String msg)
    {
        Log.d(getClass().getSimpleName(), msg);
    }

    /**
     * For messages that carry keys or ids: logged at verbose level only.
     */
    protected void logDebugSecret(String msg)
    {
        Log.v(getClass().getSimpleName(), msg);
    }

    protected void logError(String msg, Throwable e)
    {
        Log.e(getClass().getSimpleName(), msg, e);
    }
}
