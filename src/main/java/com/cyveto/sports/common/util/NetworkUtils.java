/*
 * Answers connectivity questions through ConnectivityManager: whether any network is up, whether
 * the mobile link is 2G, and a coarse network type code. getNetworkType chains the checks, asking
 * isNetworkAvailable first and then the private Wi-Fi and mobile checks, and maps the outcome to
 * the HOME_NETWORK_ codes.
 */
package com.cyveto.sports.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络工具类
 */

public final class NetworkUtils {

    /**
     * 判断网络是否可用
     *
     * @return true可用 false不可用
     */
    public static boolean isNetworkAvailable(Context context) {

        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Uses isAvailable on the active network, which can be true before the link is fully
        // connected.
        return ni != null && ni.isAvailable();
    }

    /**
     * 判断是否是WIFI连接
     */
    private static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }

        NetworkInfo networkInfo;
        ConnectivityManager cm;
        boolean isConnected;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi counts only if the Wi-Fi network is connected and pingSupplicant also succeeds;
        // any exception from the lookup returns false.
        isConnected = (networkInfo != null && networkInfo.isConnected() && wifiManager.pingSupplicant());
        return isConnected;
    }

    /******************************************************************************
     * 检测Mobile可用性
     *
     * @return 可用返回true，否则false
     *****************************************************************************/
    private static boolean isMobileConnected(Context context) {
        // Connected mobile data returns true; an exception during the lookup is printed and
        // treated as not connected.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isMobile2G(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                // 子类型1、2为2G网络
                int subtype = networkInfo.getSubtype();
                // Subtypes 1 and 2 are TelephonyManager.NETWORK_TYPE_GPRS and NETWORK_TYPE_EDGE;
                // every other subtype, and any exception, gives false.
                return subtype == 1 || subtype == 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Codes returned by getNetworkType: 0 for none, 1 for mobile, 2 for Wi-Fi.
     */
    private static final int HOME_NETWORK_NONE = 0;
    private static final int HOME_NETWORK_MOBILE = 1;
    private static final int HOME_NETWORK_WIFI = 2;

    /**
     * 获取网络类型
     *
     * @param context Context
     */
    public static int getNetworkType(Context context) {
        // Wi-Fi is checked before mobile, so with both up the result is 2; an available network
        // that is neither, or no network at all, gives 0.
        int type = HOME_NETWORK_NONE;
        if (isNetworkAvailable(context)) {
            if (isWifiConnected(context)) {
                type = HOME_NETWORK_WIFI;
            } else if (isMobileConnected(context)) {
                type = HOME_NETWORK_MOBILE;
            }
        }
        return type;
    }

}
