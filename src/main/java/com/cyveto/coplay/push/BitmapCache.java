/*
 * Loads bitmaps by URL through three tiers: an in-memory LRU keyed by the URL itself, a disk cache
 * keyed by the URL's MD5, and finally an HTTP download that is written into the disk cache and
 * then decoded back from it. getBitmap drives the whole path and calls downloadToStream only on a
 * disk miss. Every successful decode is stored in memory, so repeat calls skip disk and network.
 * One shared instance owns both caches.
 */
package com.cyveto.coplay.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;

import com.cyveto.coplay.App;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.Md5Utils;
import com.cyveto.sports.common.util.PackageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片缓存，可缓存内存&sd卡。加载顺序：memory -> disk -> url
 */
public class BitmapCache {
    private static final String TAG = BitmapCache.class.getSimpleName();
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile BitmapCache instance;
    /**
     * Keyed by the raw URL, with capacity counted in bytes through sizeOf.
     */
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Stays null if opening it in the constructor threw.
     */
    private DiskCache diskCache;

    /**
     * The second null check inside the lock stops two racing threads from both constructing an
     * instance.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    private BitmapCache() {
        // The memory budget is one eighth of the heap limit in bytes; for example, a 256 MB heap
        // gives 32 MB of decoded pixels.
        final int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
        memoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry is weighed by its pixel byte count, so the limit above is in bytes
                // rather than in number of entries.
                return value.getByteCount();
            }
        };
        try {
            Context context = App.getContext();
            File cacheDir;
            // The external cache directory is used only when storage is mounted and the directory
            // exists; otherwise the internal cache is used, each with a thumb subfolder.
            boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (externalStorageAvailable && context.getExternalCacheDir() != null) {
                cacheDir = new File(context.getExternalCacheDir().getPath() + File.separator + "thumb");
            } else {
                cacheDir = new File(context.getCacheDir().getPath() + File.separator + "thumb");
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            diskCache = DiskCache.open(cacheDir, PackageUtils.getVersionCode(App.getContext()));
        } catch (IOException e) {
            // On failure diskCache stays null, and getBitmap then returns null on every memory
            // miss because the resulting exception is caught there.
            e.printStackTrace();
        }
    }

    private Bitmap getFromMemory(String url) {
        return memoryCache.get(url);
    }

    /**
     * Returns the bitmap scaled down toward maxWidth, or null for an empty url or any failure. A
     * memory hit is returned whatever maxWidth is, because the memory key ignores size. maxWidth
     * must be positive; zero makes the sample division throw, which is caught and yields null.
     */
    public final Bitmap getBitmap(String url, int maxWidth) {
        // 检查URL
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // 尝试从内存中取到图片
        Bitmap bitmap = getFromMemory(url);
        if (bitmap != null) {
            LogUtils.debug(TAG, "getImageFromCache");
            return bitmap;
        }
        // 内存中没有，尝试读文件拿图片
        FileInputStream fis = null;
        try {
            // Disk entries use the MD5 of the URL as key, while memory uses the URL itself.
            String url_md5 = Md5Utils.md5(url);
            DiskCache.Snapshot snapshot = diskCache.get(url_md5);
            if (snapshot == null) {
                // A null editor means no write is attempted, and the re-read below decides the
                // outcome.
                DiskCache.Editor editor = diskCache.edit(url_md5);
                if (editor != null) {
                    OutputStream outputStream = editor.newOutputStream();
                    // downloadToStream closes outputStream itself, so commit or abort runs after
                    // the stream is already closed.
                    boolean downloadBitmap = downloadToStream(url, outputStream);
                    if (downloadBitmap) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                }
                // Re-read so that the decode always works from the disk copy; if nothing was
                // committed the snapshot can stay null, and null is returned.
                snapshot = diskCache.get(url_md5);
            }
            FileDescriptor fileDescriptor = null;
            if (snapshot != null) {
                // The descriptor is decoded twice below, first for the bounds and then for the
                // pixels.
                fis = (FileInputStream) snapshot.getInputStream();
                fileDescriptor = fis.getFD();
            }
            if (fileDescriptor != null) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass fills only outWidth and outHeight; no pixel memory is allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                int maxWidthOrHeight;
                int inSampleSize = 1;
                // Portrait images get a tighter height limit of two thirds of maxWidth.
                maxWidthOrHeight = maxWidth * 2 / 3;
                int thatWidth = options.outWidth, thatHeight = options.outHeight;
                // Example with maxWidth 300: a landscape image of 1200x800 gives 1200/300 = 4; a
                // portrait image of 600x1000 is checked against 200 and gives 5; an image of
                // 200x100 keeps 1.
                if (thatWidth >= thatHeight && thatWidth > maxWidth) {
                    inSampleSize = thatWidth / maxWidth;
                } else if (thatWidth < thatHeight && thatHeight > maxWidthOrHeight) {
                    inSampleSize = thatHeight / maxWidthOrHeight;
                }
                // Clamps results below 1, which can arise only from a non-positive maxWidth.
                inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
                LogUtils.debug(TAG, "inSampleSize-->" + inSampleSize);
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            }
            // Stores only if the key is absent, so a bitmap that another thread put there in the
            // meantime is kept.
            if (bitmap != null && getFromMemory(url) == null) {
                memoryCache.put(url, bitmap);
            }
        } catch (Exception e) {
            // Any network, disk or decode error ends in null instead of propagating.
            e.printStackTrace();
            return null;
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Copies the whole HTTP response body into outputStream and returns true only if no
     * IOException occurred. Closing bos also closes the caller's stream, once bos has been
     * created.
     */
    private static boolean downloadToStream(String url, OutputStream outputStream) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The 8 KB buffers on both sides let the single-byte loop read and write in blocks.
            bis = new BufferedInputStream(conn.getInputStream(), 8 * 1024);
            bos = new BufferedOutputStream(outputStream, 8 * 1024);
            int b;
            while ((b = bis.read()) != -1) {
                bos.write(b);
            }
            // The finally block still runs before this returns; a close failure there is only
            // logged, so true is kept.
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            try {
                if (bos != null)
                    bos.close();
                if (bis != null)
                    bis.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
