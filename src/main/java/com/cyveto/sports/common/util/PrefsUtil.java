/*
 * Typed read and write helpers over one SharedPreferences file named by prefsName, always opened
 * through the application context in private mode. Writes use commit, which stores synchronously
 * and returns whether the write succeeded. isXiaomiRom builds on these helpers to store a computed
 * flag, so the build check runs only while no valid cached answer exists.
 */
package com.cyveto.sports.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class PrefsUtil {
    /**
     * Public and mutable: changing it redirects every later read and write to another file, while
     * earlier data stays in the old one.
     */
    public static String prefsName = "Common";

    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString(key, value);
        return sharedPreferencesEditor.commit();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return getStringOrDefault(context, key, null);
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean saveInt(Context context, String key, int value) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putInt(key, value);
        return sharedPreferencesEditor.commit();
    }

    public static int getInt(Context context, String key) {
        // Returns -1 when the key is absent, which cannot be told apart from a stored -1.
        return getIntOrDefault(context, key, -1);
    }

    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static boolean saveLong(Context context, String key, long value) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putLong(key, value);
        return sharedPreferencesEditor.commit();
    }

    public static long getLong(Context context, String key) {
        // Follows the same -1 rule as getInt.
        return getLongOrDefault(context, key, -1L);
    }

    public static long getLongOrDefault(Context context, String key, long defaultValue) {
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static boolean saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putBoolean(key, value);
        return sharedPreferencesEditor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // Absent keys read as false.
        return getBooleanOrFalse(context, key);
    }

    public static boolean getBooleanOrFalse(Context context, String key) {
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * 设备是否为小米ROM，结果缓存在偏好设置中
     */
    public static boolean isXiaomiRom(Context context){
        String hasShow = PrefsUtil.getStringOrDefault(context, "mi_ui_rom", "");
        // Only "1" or "0" count as a cached answer. An absent key (read as "") or any other stored
        // value triggers a fresh check and a rewrite.
        if (!"1".equals(hasShow) && !"0".equals(hasShow)) {
            // A model name starting with "MI", or a brand equal to "Xiaomi", marks the device.
            hasShow = Build.MODEL.startsWith("MI") || "Xiaomi".equals(Build.BRAND) ? "1" : "0";
            PrefsUtil.saveString(context, "mi_ui_rom", hasShow);
        }
        LogUtils.debug("miRom","-------"+("1".equals(hasShow)));
        return "1".equals(hasShow);
    }
}
