/*
 * Passes debug and warning messages to android.util.Log under the given tag.
 */
package com.dorvilin.statistics.log;

import android.util.Log;

/**
 * 统计模块日志
 */
public final class StatLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
