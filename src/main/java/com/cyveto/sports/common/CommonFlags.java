/*
 * Mutable process-wide switches; NetClient reads useCustomSsl only when its singleton is first
 * built.
 */
package com.cyveto.sports.common;

/**
 * 标志位
 */

public final class CommonFlags {

    public static boolean isDebug = false;

    public static int retryCount = 0;

    // 为true时使用自定义SSL配置
    public static boolean useCustomSsl = false;
}
