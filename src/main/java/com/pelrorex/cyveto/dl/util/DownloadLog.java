/*
 * Writes debug and error lines through android.util.Log with a fixed prefix, and turns null text
 * into an empty string. When logEnabled is false, each call skips logging and returns 99 instead
 * of Log's result.
 */
package com.pelrorex.cyveto.dl.util;

import android.util.Log;

/**
 * 下载log
 */
public final class DownloadLog {

    // 是否启用
    private static boolean logEnabled = true;
    private static boolean traceEnabled = true;

    public static int logDebug(String TAG, String s) {
        String buffer;
        if (s == null) {
            buffer = "";
        } else {
            buffer = s;
        }
        int i = 99;
        return logEnabled ? Log.d(TAG, "下载 " + buffer) : i;
    }

    public static int logError(String TAG, String s) {
        String buffer;
        if (s == null) {
            buffer = "";
        } else {
            buffer = s;
        }
        return logEnabled ? Log.e(TAG, "下载 " + buffer) : 99;
    }
}
