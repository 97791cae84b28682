package com.dorvilin.statistics.log;

import android.util.Log;

/**
 * Log of the statistics agent.
 */
public final class StatLog {

    private StatLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
