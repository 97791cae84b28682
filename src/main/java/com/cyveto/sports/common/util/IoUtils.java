/*
 * Closes a stream quietly: a null argument is skipped, and an IOException from close is printed
 * instead of thrown.
 */
package com.cyveto.sports.common.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流关闭工具
 */
public final class IoUtils {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
