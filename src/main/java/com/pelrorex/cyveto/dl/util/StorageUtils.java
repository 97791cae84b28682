/*
 * Returns the free bytes available to the app on the filesystem that holds a path, computed from
 * StatFs. Any failure, such as a bad path, yields 0.
 */
package com.pelrorex.cyveto.dl.util;

import android.os.StatFs;

/**
 * 存储工具类
 */
public final class StorageUtils {
    /**
     * 获取指定路径所在分区的可用空间大小
     */
    public static long getAvailableSpace(String path) {
        long sdFreeSize = 0;
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Both factors are held as long before the multiply, so for example 1,000,000 blocks
            // of 4096 bytes gives 4,096,000,000 with no int overflow.
            sdFreeSize = availableBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdFreeSize;
    }
}
