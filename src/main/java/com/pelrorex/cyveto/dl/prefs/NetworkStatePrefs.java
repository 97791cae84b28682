/*
 * Process-wide store for the last observed network type and status, kept in the private
 * "download_prefs" shared preferences. getInstance lazily builds a single instance, and the
 * setters accept only -1, 0 or 1 and write synchronously with commit.
 */
package com.pelrorex.cyveto.dl.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class NetworkStatePrefs
{
    private static NetworkStatePrefs instance = null;

    private Context context;
    private SharedPreferences prefs;

    private NetworkStatePrefs(final Context context)
    {
        // Holds the application context, so the singleton does not keep the first caller's
        // context.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("download_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized NetworkStatePrefs getInstance(final Context context)
    {
        if (instance == null)
        {
            instance = new NetworkStatePrefs(context);
        }
        return instance;
    }

    public int getLastNetworkType()
    {
        // The setter can never store -2, so it marks a value that was never recorded.
        return prefs.getInt("LastNetworkType", -2);
    }

    public void setLastNetworkType(int networkType)
    {
        // Values outside -1..1 are dropped silently, and the old value stays.
        if(networkType < -1 || networkType > 1) return;
        prefs.edit().putInt("LastNetworkType", networkType).commit();
    }

    public int getLastNetworkStatus()
    {
        // The default -1 is also a storable value, so a missing entry reads the same as a stored
        // -1.
        return prefs.getInt("LastNetworkStatus", -1);
    }

    public void setLastNetworkStatus(int status)
    {
        if(status < -1 || status > 1) return;
        prefs.edit().putInt("LastNetworkStatus", status).commit();
    }

}
