/*
 * One mutable process-wide time value, starting at zero.
 */
package com.cyveto.sports.common;

public final class CommonStamp {
    public static long lastSyncTime = 0L;
}
