/*
 * Static helpers that load images into an ImageView through Glide and manage Glide's disk cache.
 * Each display method casts Glide.with(...) to ImageRequestManager to reach the typed
 * ImageRequestBuilder chain. It then sets the drawables, the cache behaviour and, optionally,
 * bitmap transformations that run in the order given. getCacheSize walks the photo cache directory
 * and formats its size. clearCache wipes the disk cache, moving the work off the main thread when
 * called from it.
 */
package com.cyveto.sports.common.glide;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.math.BigDecimal;

/**
 * description: 图片加载框架Glide4的封装工具
 */
public final class ImageLoader {

    /**
     * 加载网络图片
     */
    public static void displayImage(ImageView imageView, String imageUrl, int drawRes) {
        ((ImageRequestManager) Glide.with(imageView.getContext())).load(imageUrl).error(drawRes).fallback(drawRes).placeholder(drawRes).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * 加载裁剪的网络图片
     *
     * @param imageView
     * @param imageUrl
     */
    public static void displayCroppedImage(ImageView imageView, String imageUrl, int drawRes) {
        // CenterCrop runs first, then CenterInside. transform comes after dontTransform in the
        // chain, so these transformations are the ones left on the request.
        Transformation[] transforms = new Transformation[]{
                new CenterCrop(), new CenterInside()
        };
        ((ImageRequestManager) Glide.with(imageView.getContext())).
                load(imageUrl).
                error(drawRes).
                placeholder(drawRes).
                dontTransform().
                fallback(drawRes).
                transform(transforms).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                into(imageView);
    }

    /**
     * 加载圆角的网络图片
     *
     * @param imageView
     * @param imageUrl
     */
    public static void displayCircleImage(ImageView imageView, String imageUrl, int drawRes) {
        // Same ordering as the cropped variant: the image is center-cropped to the view first,
        // then clipped to a circle by CircleCrop.
        Transformation[] transforms = new Transformation[]{
                new CenterCrop(), new CircleCrop()
        };
        ((ImageRequestManager) Glide.with(imageView.getContext())).
                load(imageUrl).
                dontTransform().
                error(drawRes).
                placeholder(drawRes).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                fallback(drawRes).
                transform(transforms).
                into(imageView);
    }

    /**
     * 加载图片，不进行缓存
     *
     * @param imageView
     * @param imageUrl
     */
    public static void displayImageNoCache(ImageView imageView, String imageUrl) {
        // The signature comes from the current time in milliseconds, so each call gets a different
        // cache key and results cached for the same URL are not reused. No placeholder, error or
        // fallback drawable is set here.
        Transformation[] transforms = new Transformation[]{
                new CenterCrop(), new CircleCrop()
        };
        ((ImageRequestManager) Glide.with(imageView.getContext())).
                load(imageUrl).
                dontTransform().
                signature(new ObjectKey(new String(System.currentTimeMillis() + ""))).
                transform(transforms).
                into(imageView);
    }

    /**
     * 获取缓存大小
     *
     * @param context
     * @return String
     */
    public static String getCacheSize(Context context) {
        double cacheSize = 0;
        try {
            // Bytes divided by 1024 give kilobytes; for example, 1,572,864 bytes gives 1536.0 KB.
            cacheSize = (double) getDirectorySize(Glide.getPhotoCacheDir(context.getApplicationContext())) / 1024.0;
            // Anything under 1 KB, such as 500 bytes (about 0.49 KB), is reported as zero.
            if (cacheSize < 1) {
                return "0K";
            }

            double megaByte = cacheSize / 1024.0;
            if (megaByte < 1) {
                // Going through Double.toString keeps the decimal as printed before setScale(2,
                // HALF_UP) rounds it, so 512.345 KB becomes 512.35KB.
                return (new BigDecimal(Double.toString(cacheSize)).setScale(2,
                        BigDecimal.ROUND_HALF_UP)).toPlainString() + "KB";
            }

            // Continuing the example, 1536 KB / 1024 = 1.5 MB; that is under 1 GB, so the MB
            // branch returns 1.50MB.
            double gigaByte = megaByte / 1024.0;
            if (gigaByte < 1) {
                return (new BigDecimal(Double.toString(megaByte)).setScale(2,
                        BigDecimal.ROUND_HALF_UP)).toPlainString() + "MB";
            } else {
                // From 1 GB upward the value stays in GB however large it is.
                return (new BigDecimal(Double.toString(gigaByte)).setScale(2,
                        BigDecimal.ROUND_HALF_UP)).toPlainString() + "GB";
            }
        } catch (Exception ex) {
            // A failure in the cache lookup or the size formatting returns "0k" instead of
            // propagating.
            ex.printStackTrace();
            return "0k";
        }
    }

    /**
     * 清除图片缓存
     *
     * @param context
     * @return boolean
     */
    public static boolean clearCache(final Context context) {
        try {
            // 在主线程中时切换到子线程清理缓存
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Glide's clearDiskCache must not run on the main thread, so a new thread does the
                // work when the caller is on the main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context.getApplicationContext()).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context.getApplicationContext()).clearDiskCache();
            }
            // On the main-thread path, true only means the thread was started; this returns before
            // clearing finishes, and exceptions thrown inside that thread are not caught here.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Recursively sums file lengths under dir. If listFiles returns null (dir missing or not a
     * directory), the resulting exception is caught and the running total, 0, is returned. A
     * failing subdirectory therefore adds what it counted before failing without stopping its
     * siblings.
     */
    private static long getDirectorySize(File dir) throws Exception {
        long dirSize = 0;
        try {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    dirSize += getDirectorySize(file);
                } else {
                    dirSize += file.length();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dirSize;
    }
}
