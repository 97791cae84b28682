/*
 * Device helpers: a camera feature check, a device identifier with fallbacks, a mobile-number
 * format check, a clock value offset by a stored sync value, and hiding the soft keyboard. The
 * identifier path needs READ_PHONE_STATE. It tries the telephony device ID, then the subscriber
 * ID, then the Secure ANDROID_ID, and treats an empty or all-zero value as absent at each step.
 */
package com.cyveto.sports.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyveto.sports.common.CommonStamp;

import java.util.regex.Pattern;

public final class DeviceUtils {
    // 判断摄像头是否支持
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        // Without the phone-state permission the result is an empty string and no telephony call
        // is made.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return deviceId;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        if (isEmptyOrZeros(deviceId)) {
            String imsi = tm.getSubscriberId();
            if (isEmptyOrZeros(imsi)) {
                String androidId = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (isEmptyOrZeros(androidId)) {
                    // All three sources were empty or zeros, so a fixed all-zero string is
                    // returned.
                    deviceId = "000000000000000";
                } else {
                    // The "androidId" prefix shows which source produced the value, so it cannot
                    // be mistaken for a telephony device ID.
                    deviceId = "androidId" + androidId;
                }
            } else {
                // The "imsi" prefix marks a value taken from the subscriber ID rather than the
                // device ID.
                deviceId = "imsi" + imsi;
            }
        }
        return deviceId;
    }

    private static boolean isEmptyOrZeros(String value) {
        // Removes every '0' and tests what is left: "0000" counts as empty, while "0100" does not.
        return TextUtils.isEmpty(value) ? true :
                TextUtils.isEmpty(value.replaceAll("0", ""));
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNumber(String mobile) {
        // 11位，以1开头，第二位不为2
        String match = "^(1[013-9])\\d{9}$";
        // Example: "13800000000" matches; "12800000000" fails on the second digit, and a ten-digit
        // number fails on length.
        return Pattern.compile(match).matcher(mobile).matches();
    }

    /**
     * 获取校准时间
     */
    public static long getServerTimeSeconds() {
        // Local epoch seconds minus CommonStamp.lastSyncTime; with 1000 seconds now and a stored
        // 5, the result is 995.
        return System.currentTimeMillis() / 1000 - CommonStamp.lastSyncTime;
    }
    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Context context, View v) {
        if (context == null || v == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


}
