/*
 * Two helpers for the statistics code. hashMapToJson turns a string map into JSON object text.
 * isNetworkAvailable reports whether the active network is connected, and gives false when the
 * connectivity service or the active network is missing.
 */
package com.lorririx.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.util.HashMap;

public final class StaticUtils {

    private StaticUtils() {
    }

    /** The map as a JSON object text; a null map gives "{}". */
    public static String hashMapToJson(HashMap<String, String> values) {
        if (values == null) {
            return "{}";
        }
        return new JSONObject(values).toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
