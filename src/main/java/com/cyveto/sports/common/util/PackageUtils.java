/*
 * Queries PackageManager for this app's version code, another package's version name and whether a
 * package is installed, and checks runtime permissions. Lookup failures are printed and turned
 * into defaults (0, "" or false) instead of being thrown.
 */
package com.cyveto.sports.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public final class PackageUtils {
    /**
     * 获取当前版本号(int)
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Also prints the code to standard output; if this package cannot be found, 0 is
            // returned.
            int currentVersionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
            System.out.println("currentVersionCode " + currentVersionCode);
            return currentVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取指定包名的版本名（String）
     */
    public static String getVersionName(Context context, String packageName) {
        String value = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionName can itself be null, in which case null is returned rather than "".
            value = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // An empty name is rejected up front; any lookup exception leaves packageInfo null and so
        // gives false.
        if ("".equals(packageName)) return false;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so true is returned without
        // checking; from 23 on, a null context gives false.
        if (Build.VERSION.SDK_INT >= 23) {
            if (context == null) {
                return false;
            }

            return ActivityCompat.checkSelfPermission(context.getApplicationContext(), permission) == PackageManager
                    .PERMISSION_GRANTED;
        }

        return true;
    }
}
