/*
 * Static logging wrappers over android.util.Log that write only while the volatile enabled flag is
 * true. logException also prefixes the message with the caller's thread, file, method and line,
 * which it finds by scanning the current stack.
 */
package com.cyveto.sports.common.util;

import android.util.Log;

public class LogUtils {

    /**
     * Starts false, and disable is the only method here that writes it.
     */
    private volatile static boolean enabled = false;

    public static void disable() {
        enabled = false;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void logException(String TAG, Throwable exception) {
        if (!enabled) {
            return;
        }

        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        StackTraceElement el = null;
        String message = null;
        if (traceElements != null) {
            // Skips native frames, Thread frames such as getStackTrace itself, and LogUtils
            // frames, so the first frame left is the caller. From JsonUtils.optInt on the main
            // thread this gives [main:JsonUtils.java  optInt:N], with N the calling line; if no
            // frame qualifies, the message stays null.
            for (StackTraceElement stackTraceElement : traceElements) {
                if (stackTraceElement.isNativeMethod()) {
                    continue;
                } else if (stackTraceElement.getClassName().equals(Thread.class.getName())) {
                    continue;
                } else if (stackTraceElement.getClassName().equals(LogUtils.class.getName())) {
                    continue;
                } else {
                    el = stackTraceElement;
                    String threadName = Thread.currentThread().getName();
                    message = "[" + threadName + ":" + el.getFileName() + "  " + el.getMethodName() + ":"
                            + el.getLineNumber() + "]";
                    break;
                }
            }
        }
        Log.e(TAG, message, exception);
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

}
