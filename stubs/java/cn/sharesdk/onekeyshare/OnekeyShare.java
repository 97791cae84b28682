/*
 * Stand-in for ShareSDK's OnekeyShare: collects the share content and shares to the chosen
 * platform. No platform is authorised, so the callback gets onError (onCancel when no platform
 * was chosen, as the share menu would be closed).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<>();
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /**
     * Shares on the main thread: done (onComplete) only with an authorised account, else onError.
     */
    public void show(Context context) {
        final PlatformActionListener l = callback;
        if (l == null) {
            return;
        }
        final Platform platform = ShareSDK.getPlatform((String) params.get("platform"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platform == null) {
                    l.onCancel(null, Platform.ACTION_SHARE);
                } else if (platform.isAuthValid()) {
                    l.onComplete(platform, Platform.ACTION_SHARE, new HashMap<>(params));
                } else {
                    l.onError(platform, Platform.ACTION_SHARE,
                            new IllegalStateException(platform.getName() + " is not authorised"));
                }
            }
        });
    }
}
