/*
 * Forwards info and warning messages to android.util.Log under the caller's tag; sendUploadRequest
 * reports its failures through w.
 */
package com.lorririx.statistics.util;

import android.util.Log;

/**
 * Log of the statistics pipeline.
 */
public final class StatisticLogHelper {

    private StatisticLogHelper() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
